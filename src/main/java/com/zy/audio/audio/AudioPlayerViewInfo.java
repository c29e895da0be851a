/*
 * Builds a player control bar that forwards button, seek-bar and menu taps to the shared
 * AudioPlayerManager and redraws itself from that manager's callbacks. init inflates the layout
 * and fetches the manager. It then binds the views, which also applies the saved shuffle
 * preference and shows the current speed and progress. Last it wires the listeners and sets the
 * play icon. While attached to a window the view is a registered PlaybackStateListener: state
 * changes refresh the icon and progress and start or stop the manager's progress ticks, and
 * progress and track callbacks move the seek bar. The manager reports positions in milliseconds
 * and the seek bar works in whole seconds.
 */
package com.zy.audio.audio;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zy.audio.R;
import com.zy.audio.bean.MusicFile;
import com.zy.audio.dialog.SeekDialog;
import com.zy.audio.utils.JumpUtils;
import com.zy.audio.utils.SpUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class AudioPlayerViewInfo extends LinearLayout implements AudioPlayerManager.PlaybackStateListener {
    private ImageView btnPlay, ivDl;
    private ImageView btnPrev;
    private ImageView btnNext;
    private SeekBar progressBar;
    private TextView currentTime;
    private TextView totalTime;
    private TextView btn_speed;
    private ImageView ivSj;
    private SeekDialog seekDialog;

    private AudioPlayerManager playerManager;
    /**
     * Click counter for the mode button; clicks 1 to 3 step through a fixed cycle of modes and the
     * third click resets it to 0.
     */
    private int count = 0;

    public AudioPlayerViewInfo(Context context) {
        super(context);
        init(context);
    }

    public AudioPlayerViewInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The manager must be fetched before bindViews, because bindViews sets the playback mode and
     * reads the speed from it.
     */
    private void init(Context context) {
        // 加载布局
        inflate(context, R.layout.audio_player_info_layout, this);

        // 获取播放管理器
        playerManager = AudioPlayerManager.getInstance(context);

        // 初始化视图
        bindViews();

        // 设置监听器
        setupControls();
        btnPlayType();
        // Clearing restoredInfo lets restorePlay look up the current track's saved position again.
        playerManager.restoredInfo = null;
    }

    private void bindViews() {
        btnPlay = findViewById(R.id.btn_play);
        ivDl = findViewById(R.id.ivDl);
        btnPrev = findViewById(R.id.btn_prev);
        btnNext = findViewById(R.id.btn_next);
        progressBar = findViewById(R.id.progress_bar);
        currentTime = findViewById(R.id.current_time);
        totalTime = findViewById(R.id.total_time);

        btn_speed = findViewById(R.id.btn_speed);
        ivSj = findViewById(R.id.ivSj);
        // An sxType of 1, which is also the default when nothing is saved, starts in SHUFFLE with
        // the shuffle icon; any other value starts in NORMAL. The mode button's cycle starts from
        // whichever mode is chosen here.
        if (SpUtils.getInstance().getInt("sxType", 1) == 1) {
            ivSj.setImageResource(R.drawable.icon_sj);
            playerManager.setPlaybackMode(AudioPlayerManager.PlaybackMode.SHUFFLE);
        } else {
            ivSj.setImageResource(R.drawable.icon_sx);
            playerManager.setPlaybackMode(AudioPlayerManager.PlaybackMode.NORMAL);
        }
        if (playerManager != null) {
            // Speed is shown with two decimals and an X suffix, so 1.5 becomes 1.50X;
            // String.format uses the default locale, so the decimal separator can differ.
            String f = String.format("%.2f", playerManager.getSpeed());
            btn_speed.setText(f + "X");
            // Fills the seek bar and both time labels at once, so a bar created in the middle of a
            // track shows the right place before any callback arrives.
            updateProgressDisplay();
        }
    }

    private void setupControls() {
        btnPlay.setOnClickListener(v -> playerManager.togglePlayback());

        btnPrev.setOnClickListener(v -> playerManager.playPrevious());

        btnNext.setOnClickListener(v -> playerManager.playNext());
        // 进度条拖动监听
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; the setProgress calls in the callbacks also reach this
                // listener with fromUser false, so they don't loop back into seekTo. Progress is
                // in seconds, so a thumb at 42 seeks to 42000 ms.
                if (fromUser) {
                    playerManager.seekTo(progress * 1000L);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Progress ticks pause while the finger is on the thumb, so manager updates don't
                // move it during a drag, and restart on release.
                playerManager.stopProgressUpdates();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                playerManager.startProgressUpdates();
            }
        });

        ivDl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the view's context to be an Activity; the manager's current
                // play list is handed to the jump helper.
                JumpUtils.jumpDlPage((Activity) getContext(), playerManager.getList());
            }
        });
        btn_speed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changePlaybackSpeed();
            }
        });
        ivSj.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With sxType 1 the start mode is SHUFFLE, so clicks 1, 2 and 3 give NORMAL,
                // REPEAT_ONE and then SHUFFLE again; otherwise the start is NORMAL, so the clicks
                // give SHUFFLE, REPEAT_ONE and NORMAL. Each step changes the icon and the
                // manager's mode together.
                count++;
                if (SpUtils.getInstance().getInt("sxType", 1) == 1) {
                    if (count == 1) {
                        ivSj.setImageResource(R.drawable.icon_sx);
                        playerManager.setPlaybackMode(AudioPlayerManager.PlaybackMode.NORMAL);
                    } else if (count == 2) {
                        ivSj.setImageResource(R.drawable.icon_sx1);
                        playerManager.setPlaybackMode(AudioPlayerManager.PlaybackMode.REPEAT_ONE);
                    } else if (count == 3) {
                        ivSj.setImageResource(R.drawable.icon_sj);
                        playerManager.setPlaybackMode(AudioPlayerManager.PlaybackMode.SHUFFLE);
                        count = 0;
                    }
                } else {
                    if (count == 1) {
                        ivSj.setImageResource(R.drawable.icon_sj);
                        playerManager.setPlaybackMode(AudioPlayerManager.PlaybackMode.SHUFFLE);
                    } else if (count == 2) {
                        ivSj.setImageResource(R.drawable.icon_sx1);
                        playerManager.setPlaybackMode(AudioPlayerManager.PlaybackMode.REPEAT_ONE);
                    } else if (count == 3) {
                        ivSj.setImageResource(R.drawable.icon_sx);
                        playerManager.setPlaybackMode(AudioPlayerManager.PlaybackMode.NORMAL);
                        count = 0;
                    }
                }
            }
        });
    }

    private void changePlaybackSpeed() {
        // The dialog is created once and reused. Its callback shows the new speed, applies speed
        // and pitch to the manager, and stores both in SpUtils under speed and pitch.
        if (seekDialog == null) {
            seekDialog = new SeekDialog((Activity) getContext(), new SeekDialog.OnSeekFilishListener() {
                @Override
                public void onSeek(float speed, float pitch) {
                    String f = String.format("%.2f", speed);
                    btn_speed.setText(f + "X");
                    playerManager.setPlaybackParameters(speed, pitch);
                    SpUtils.getInstance().putFloat("speed", speed);
                    SpUtils.getInstance().putFloat("pitch", pitch);
                }
            });
        }
        seekDialog.show();
        seekDialog.setData();
    }

    /**
     * Listener registration follows window attachment: it is added here and removed on detach, so
     * a bar that is off screen stops getting callbacks.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 注册监听器
        playerManager.addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        playerManager.removeListener(this);
    }

    public void pause() {
        playerManager.pause();
    }

    // 设置播放列表
    public void setPlayList(List<MusicFile> list, int currentIndex) {
        // Only the manager is told here; the bar's icon and progress catch up through the listener
        // callbacks.
        playerManager.play(list, currentIndex);
    }

    // 开始播放
    public void startPlayByPosition(int position) {
        playerManager.prepareAndPlay(position);
    }

    // 更新进度显示
    private void updateProgressDisplay() {
        // A negative duration is clamped to 0 so the seek bar max never goes negative. Both values
        // are cut to whole seconds, so 125400 ms gives progress 125 and the label 02:05.
        long current = playerManager.getCurrentPosition();
        long total = Math.max(playerManager.getDuration(), 0);

        progressBar.setMax((int) (total / 1000));
        progressBar.setProgress((int) (current / 1000));

        currentTime.setText(formatTime(current));
        totalTime.setText(formatTime(total));
    }

    // 格式化时间
    private String formatTime(long millis) {
        // Minutes do not wrap at 60, so 3725000 ms shows as 62:05; the seconds are the remainder
        // modulo 60.
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) % 60);
    }

    public int getAudioSessionId() {
        return playerManager.getAudioSessionId();
    }

    /**
     * This overload only refreshes the play or pause icon, while the int overload below also
     * redraws progress and starts or stops the progress ticks.
     */
    @Override
    public void onPlaybackStateChanged(boolean isPlaying) {
        btnPlayType();
    }

    public boolean isPlay() {
        if (playerManager != null) {
            return playerManager.isPlaying();
        } else {
            return false;
        }
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // Progress ticks run only while the manager reports playing, so a paused track sends no
        // more onProgressUpdated calls.
        updatePlayerState();
        if (playerManager.isPlaying()) {
            playerManager.startProgressUpdates();
        } else {
            playerManager.stopProgressUpdates();
        }
    }

    @Override
    public void onProgressUpdated(long currentPosition, long duration) {
        // Only the thumb and the elapsed label move here; the seek bar max comes from
        // updateProgressDisplay.
        progressBar.setProgress((int) (currentPosition / 1000));
        currentTime.setText(formatTime(currentPosition));
    }

    @Override
    public void onTrackChanged(MusicFile musicFile) {
        // A new track resets the thumb and elapsed time and shows the track's own stored duration;
        // the seek bar max is left as it is until the next updateProgressDisplay.
        progressBar.setProgress(0);
        currentTime.setText("00:00");
        totalTime.setText(formatTime(musicFile.getDuration()));
    }

    public MusicFile getMusicFile() {
        if (playerManager != null) {
            return playerManager.getCurrentTrack();
        } else {
            return null;
        }
    }

    public List<MusicFile> getList() {
        if (playerManager != null) {
            return playerManager.getList();
        } else {
            return null;
        }
    }

    // 更新播放状态
    private void updatePlayerState() {
        btnPlayType();
        updateProgressDisplay();
    }

    private void btnPlayType() {
        // The icon reads the manager's live isPlaying value rather than a callback argument, so
        // both state callbacks give the same result.
        btnPlay.setImageResource(playerManager.isPlaying() ? R.drawable.icon_pause : R.drawable.icon_start);
    }

    /**
     * A null track leaves the label unchanged; otherwise only the total time label is set from the
     * track.
     */
    public void setShowData(MusicFile musicFile) {
        if (musicFile != null) {
            totalTime.setText(formatTime(musicFile.getDuration()));
        }
    }
}
