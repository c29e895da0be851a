/*
 * A compact player bar that inflates its layout, wires its controls to the shared
 * AudioPlayerManager and redraws from the manager's callbacks. It registers as a listener while
 * attached to a window and unregisters on detach. Buttons and the seek bar call straight into the
 * manager; the seek bar works in whole seconds, while the manager uses milliseconds. Each playback
 * state change decides whether the manager's 200 ms progress ticks run, and each tick moves the
 * bar and the elapsed-time label.
 */
package com.zy.audio.audio;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zy.audio.R;
import com.zy.audio.bean.MusicFile;
import com.zy.audio.utils.JumpUtils;
import com.zy.audio.view.MusicScannerUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class AudioPlayerViewHome extends LinearLayout implements AudioPlayerManager.PlaybackStateListener {
    private AudioPlayerManager playerManager;
    private ImageView btnPlay, btnPrev, btnNext;
    private SeekBar progressBar;
    private TextView currentTime, totalTime;
    private TextView tvPlayer1, tvPlayer2;
    private ImageView ivPlayer;
    private LinearLayout linearx;

    public AudioPlayerViewHome(Context context) {
        super(context);
        init(context);
    }

    public AudioPlayerViewHome(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * getInstance must come before bindViews, because bindViews draws from the manager. bindViews
     * must follow inflate, and setupControls and btnPlayType need the bound views.
     */
    private void init(Context context) {
        inflate(context, R.layout.audio_player_layout, this);
        playerManager = AudioPlayerManager.getInstance(context);
        bindViews();
        setupControls();
        btnPlayType();
    }

    private void bindViews() {
        btnPlay = findViewById(R.id.btn_play);
        btnPrev = findViewById(R.id.btn_prev);
        btnNext = findViewById(R.id.btn_next);
        progressBar = findViewById(R.id.progress_bar);
        currentTime = findViewById(R.id.current_time);
        totalTime = findViewById(R.id.total_time);
        tvPlayer1 = findViewById(R.id.tvPlayer1);
        tvPlayer2 = findViewById(R.id.tvPlayer2);
        ivPlayer = findViewById(R.id.ivPlayer);
        linearx = findViewById(R.id.linearx);
        // Draws whatever the manager already holds, so a new bar shows a track that is playing
        // elsewhere.
        if (playerManager != null) {
            updateProgressDisplay();
        }
    }
    public int getPostion(){
        return playerManager.getPostion();
    }
    public void startPlay(){
        playerManager.togglePlayback();
    }
    public void startPlayByPosition(int position){
        // Only loads the item; whether it sounds depends on the player's earlier play state.
        playerManager.prepareAndPlay(position);

    }
    private void setupControls() {
        btnPlay.setOnClickListener(v -> playerManager.togglePlayback());
        btnPrev.setOnClickListener(v -> playerManager.playPrevious());
        btnNext.setOnClickListener(v->next());

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; progress set from code also calls this with fromUser
                // false. Seconds become milliseconds, so 42 seeks to 42000.
                if (fromUser) playerManager.seekTo(progress * 1000L);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the ticks while the thumb is held so they don't move it during the drag;
                // releasing the thumb restarts them.
                playerManager.stopProgressUpdates();
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                playerManager.startProgressUpdates();
            }
        });
        ivPlayer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts the context to Activity and opens the detail page with the whole list and
                // the current index.
                JumpUtils.jumpInfoPage((Activity) getContext(), playerManager.getList(), playerManager.getPostion());

            }
        });
        linearx.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtils.jumpInfoPage((Activity) getContext(), playerManager.getList(), playerManager.getPostion());

            }
        });
    }
    public void next() {
        playerManager.playNext();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows window attachment, so a detached bar receives no callbacks.
        playerManager.addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        playerManager.removeListener(this);
    }


    public void setPlayList(List<MusicFile> playList,int index) {
        playerManager.play(playList,index);
    }
    public void pause() {
        playerManager.pause();
    }
    public void clean() {
        playerManager.clean();
    }
    public List<MusicFile> getList() {
        if (playerManager!=null){
            return playerManager.getList();
        }
        return null;
    }
    public MusicFile getMusicFile() {
        if (playerManager!=null){
            return playerManager.getCurrentTrack();
        }
        return null;
    }
    public boolean isPlay() {
       if (playerManager!=null){
           return playerManager.isPlaying();
       }
       return false;
    }

    private void updateProgressDisplay() {
        long pos = playerManager.getCurrentPosition();
        // Duration is unknown (negative) before the track is prepared, so it counts as 0 here.
        long dur = Math.max(playerManager.getDuration(), 0);

        // Max and progress are in seconds, so a duration of 185000 ms gives a max of 185.
        progressBar.setMax((int)(dur / 1000));
        progressBar.setProgress((int)(pos / 1000));
        currentTime.setText(formatTime(pos));
        totalTime.setText(formatTime(dur));

        if (playerManager.getCurrentTrack()!=null){
            MusicFile musicFile = playerManager.getCurrentTrack();
            // An empty album or artist keeps the previous text.
            if (!TextUtils.isEmpty(musicFile.getAlbum())){
                tvPlayer1.setText(musicFile.getAlbum());
            }
            if (!TextUtils.isEmpty(musicFile.getArtist())){
                tvPlayer2.setText(musicFile.getArtist());
            }
            Bitmap albumBitmap= MusicScannerUtil.getAlbumArt((Activity) getContext(), musicFile.getAlbumCover());
            Bitmap artistBitmap= MusicScannerUtil.getAlbumArt((Activity) getContext(), musicFile.getArtistCover());
            // Cleared first so a track without art doesn't keep the previous cover. Album art
            // takes precedence over artist art.
            ivPlayer.setImageBitmap(null);
            if (albumBitmap!=null){
                ivPlayer.setImageBitmap(albumBitmap);
            }else if (artistBitmap!=null){
                ivPlayer.setImageBitmap(artistBitmap);
            }
        }

    }

    /**
     * Minutes are not capped at 59, so 3725000 ms shows "62:05".
     */
    private String formatTime(long millis) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) % 60);
    }

    @Override
    public void onPlaybackStateChanged(boolean isPlaying) {
        btnPlayType();
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // Any ExoPlayer state change refreshes the button and the full display, then starts or
        // stops the manager's ticks to match whether it is playing.
        updatePlayerState();
        if (playerManager.isPlaying()){
            playerManager.startProgressUpdates();
        }else {
            playerManager.stopProgressUpdates();
        }
    }

    @Override
    public void onProgressUpdated(long currentPosition, long totalDuration) {
        // Only progress and elapsed time change; the max set in updateProgressDisplay stays.
        progressBar.setProgress((int) (currentPosition / 1000));
        currentTime.setText(formatTime(currentPosition));
    }

    @Override
    public void onTrackChanged(MusicFile newTrack) {
        // Resets the bar and takes the total time from the track's own duration field, not from
        // the player.
        progressBar.setProgress(0);
        currentTime.setText("00:00");
        totalTime.setText(formatTime(newTrack.getDuration()));
    }

    private void updatePlayerState() {
        btnPlayType();
        updateProgressDisplay();
    }
    private void btnPlayType(){
        // Reads the player's current state directly rather than using the callback's flag.
        btnPlay.setImageResource(playerManager.isPlaying() ?
                R.drawable.icon_pause : R.drawable.icon_start);
    }
}
