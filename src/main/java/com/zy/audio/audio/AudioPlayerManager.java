/*
 * Keeps one process-wide ExoPlayer, plus an equalizer, bass boost, virtualizer and reverb attached
 * to its audio session, and plays from a copied playlist indexed by currentIndex. Views call play,
 * togglePlayback, playNext or playPrevious, and each track load goes through prepareAndPlay, which
 * sets the media item and tells listeners the track changed. ExoPlayer callbacks arrive in
 * onPlaybackStateChanged: the ended state is routed by the playback mode, and the ready state
 * triggers resuming a saved position. While progress updates run, a handler ticks every 200 ms and
 * reports the position to listeners. When the "bcType" preference is 1, each tick can also save
 * the position of long tracks into the "listBc" list that restorePlay reads back.
 */
package com.zy.audio.audio;

import android.content.Context;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.zy.audio.bean.MusicFile;
import com.zy.audio.bean.MusicInfo;
import com.zy.audio.utils.SpUtils;
import com.zy.audio.view.ReverbManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class AudioPlayerManager implements Player.Listener {
    /**
     * Created lazily by getInstance and cleared by release, so the next getInstance call builds a
     * new player.
     */
    private static AudioPlayerManager instance;
    private ExoPlayer exoPlayer;
    private final Equalizer equalizer;
    private ReverbManager reverbManager;
    private BassBoost bassBoost;
    private Virtualizer virtualizer;


    /**
     * Replaced with a new list on every play call, so later changes to the caller's list don't
     * reach it. Shuffle mode reorders this list in place.
     */
    private List<MusicFile> playList = new ArrayList<>();
    /**
     * Index into playList that getCurrentTrack reads directly, so it must stay below
     * playList.size() whenever the list is not empty.
     */
    private int currentIndex = 0;
    private List<PlaybackStateListener> listeners = new ArrayList<>();

    private Handler updateHandler = new Handler();
    /**
     * Posts itself again every 200 ms until stopProgressUpdates removes it; each pass saves
     * progress and reports it.
     */
    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgressDisplay();
            updateHandler.postDelayed(this, 200);
        }
    };



    private PlaybackMode currentMode = PlaybackMode.NORMAL;

    public enum PlaybackMode {
        NORMAL,       // 顺序播放
        REPEAT_ONE,   // 单曲循环
        SHUFFLE       // 随机播放
    }

    /**
     * Used when a track ends in NORMAL mode. It advances one step, and after the last entry it
     * stops instead of wrapping, which leaves the player idle so togglePlayback reloads the track.
     * For example, with 3 tracks at index 2 the player stops and the index stays 2.
     */
    private void playNextInOrder() {
        if (currentIndex < playList.size() - 1) {
            currentIndex++;
            prepareAndPlay();
        } else {
            exoPlayer.stop();
        }
    }
    /**
     * prepareAndPlay only prepares the item; setting playWhenReady makes the reloaded item start
     * on its own.
     */
    private void replayCurrent() {
        prepareAndPlay();
        exoPlayer.setPlayWhenReady(true);
    }
    private void playRandom() {
        // The random pick may be the same index again; with one track it always replays that
        // track.
        currentIndex = new Random().nextInt(playList.size());
        prepareAndPlay();
        exoPlayer.setPlayWhenReady(true);
    }


    /**
     * Every effect gets the player's session id with priority 0, so it acts on this player's
     * output. Saved effect settings are applied only when "openType" is 1, but saved speed and
     * pitch are applied every time and default to 1.0.
     */
    private AudioPlayerManager(Context context) {
        exoPlayer = new ExoPlayer.Builder(context).build();
        exoPlayer.addListener(this);
        equalizer = new Equalizer(0, exoPlayer.getAudioSessionId());
        equalizer.setEnabled(true);
        reverbManager = new ReverbManager(exoPlayer.getAudioSessionId());
        bassBoost = new BassBoost(0, exoPlayer.getAudioSessionId());
        bassBoost.setEnabled(true);
        virtualizer = new Virtualizer(0, exoPlayer.getAudioSessionId());
        virtualizer.setEnabled(true);
        if (SpUtils.getInstance().getInt("openType",0)==1){
            applySavedEffects();
        }
        musicInfo = new MusicInfo();
        setPlaybackParameters(SpUtils.getInstance().getFloat("speed",1.0f),SpUtils.getInstance().getFloat("pitch",1.0f));
    }
    public static synchronized AudioPlayerManager getInstance(Context context) {
        if (instance == null) {
            // Stores the application context, not the caller's context, in the long-lived player.
            instance = new AudioPlayerManager(context.getApplicationContext());
        }
        return instance;
    }


    /**
     * Copies data, points at index and prepares that track. Listeners then get isPlaying() as it
     * stands right after prepare, which depends on the player's earlier play or pause state.
     */
    public void play(List<MusicFile> data, int index) {
        playList = new ArrayList<>();
        playList.addAll(data);
        currentIndex = index;
        prepareAndPlay();
        notifyStateChanged(isPlaying());
    }
    /**
     * Empties the list in place, so getCurrentTrack returns null afterwards. The loaded media item
     * and currentIndex are left unchanged.
     */
    public void clean() {
        if (playList != null) {
            playList.clear();
        }
    }

    public List<MusicFile> getList() {
        return playList;
    }
    public void setPlaybackParameters(float speed,float pitch) {
        exoPlayer.setPlaybackParameters(new PlaybackParameters(speed, pitch));
    }

    /**
     * Returns 1.0 if the player gives no parameters.
     */
    public float getSpeed(){
        if (exoPlayer.getPlaybackParameters()!=null){
            return exoPlayer.getPlaybackParameters().speed;
        }
        return 1.0f;
    }
    public float getPitch(){
        if (exoPlayer.getPlaybackParameters()!=null){
            return exoPlayer.getPlaybackParameters().pitch;
        }
        return 1.0f;
    }

    /**
     * Loads playList[currentIndex] and prepares it without touching playWhenReady, so whether
     * sound starts depends on the earlier play or pause state. Does nothing on an empty list.
     */
    private void prepareAndPlay() {
        if (playList.isEmpty()) return;

        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(playList.get(currentIndex).getPath()));
        exoPlayer.setMediaItem(mediaItem);
        exoPlayer.prepare();
        notifyTrackChanged();
    }


    /**
     * The index is stored before the bounds check, and the item is loaded only when position is
     * below the list size.
     */
    public void prepareAndPlay(int position) {
        if (playList.isEmpty()) return;
        currentIndex = position;
        if (currentIndex<playList.size()){
            MediaItem mediaItem = MediaItem.fromUri(Uri.parse(playList.get(currentIndex).getPath()));
            exoPlayer.setMediaItem(mediaItem);
            exoPlayer.prepare();
            notifyTrackChanged();
        }

    }

    public void pause() {
        if (isPlaying()) {
            exoPlayer.pause();
        }
    }

    /**
     * Pausing stops the progress ticks. Playing restarts them, then appends the current track to
     * the "listmore" history and makes it the only entry of "listzj" in preferences.
     */
    public void togglePlayback() {
        if (exoPlayer.isPlaying()) {
            exoPlayer.pause();
            stopProgressUpdates();
            notifyStateChanged(false);
        } else {
            // After the end of the list the player is idle, so the current track is loaded again.
            if (exoPlayer.getPlaybackState() == Player.STATE_IDLE) {
                prepareAndPlay();
            }
            exoPlayer.play();
            startProgressUpdates();
            notifyStateChanged(true);
            List<MusicFile> listMore  = SpUtils.getInstance().getList("listmore");
            List<MusicFile> listzj  = SpUtils.getInstance().getList("listzj");
            // Runs on every resume, so the same track can appear in "listmore" many times.
            if (listMore!=null&&getCurrentTrack()!=null){
                listzj.clear();
                listMore.add(getCurrentTrack());
                listzj.add(getCurrentTrack());
                SpUtils.getInstance().putList("listmore",listMore);
                SpUtils.getInstance().putList("listzj",listzj);
            }
        }
    }

    public void seekTo(long position) {
        exoPlayer.seekTo(position);
    }

    public int getPostion() {
        return currentIndex;
    }

    public void playNext() {
        if (playList.isEmpty()) return;
        // Wraps around, so with 5 tracks index 4 goes to 0. Unlike playNextInOrder, it never stops
        // at the end.
        currentIndex = (currentIndex + 1) % playList.size();
        prepareAndPlay();
    }

    public void playPrevious() {
        if (playList.isEmpty()) return;
        // Adding size before the modulo keeps the result non-negative: with 5 tracks, index 0
        // gives (0-1+5)%5 = 4.
        currentIndex = (currentIndex - 1 + playList.size()) % playList.size();
        prepareAndPlay();
    }

    // ExoPlayer事件回调
    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // Handles the ended and ready states here before passing the raw state to every listener.
        if (playbackState == Player.STATE_ENDED) {
            handlePlaybackEnded();
        }else if(playbackState == Player.STATE_READY){
            restorePlay();
        }
        for (PlaybackStateListener listener : listeners) {
            listener.onPlaybackStateChanged(playbackState);
        }
    }
    private void applySavedEffects() {
        if (SpUtils.getInstance().getInt("openType",0)==1){
            // Saved slider values are centred on 15, and each step is 100 millibels. So 15 gives
            // 0, 20 gives +500 and 0 gives -1500. Bands 0 to 4 are set, which needs an equalizer
            // with at least five bands.
            setBandLevel((short) 0, (short) ((SpUtils.getInstance().getInt("fgSeek1",15)-15)*100)); // 调整频段
            setBandLevel((short) 1, (short) ((SpUtils.getInstance().getInt("fgSeek2",15)-15)*100)); // 调整频段
            setBandLevel((short) 2, (short) ((SpUtils.getInstance().getInt("fgSeek3",15)-15)*100)); // 调整频段
            setBandLevel((short) 3, (short) ((SpUtils.getInstance().getInt("fgSeek4",15)-15)*100)); // 调整频段
            setBandLevel((short) 4, (short) ((SpUtils.getInstance().getInt("fgSeek5",15)-15)*100)); // 调整频段
            // The saved reverb is matched by its display label; a label not in this chain leaves
            // the reverb as it is.
            String txt =SpUtils.getInstance().getString("hxTxt","关闭");
            if (txt.equals("关闭")){
                setReverbType(ReverbManager.ReverbType.NONE);//关闭
            }else if (txt.equals("小型房间")){
                setReverbType(ReverbManager.ReverbType.SMALL_ROOM);
            }
            else if (txt.equals("中型房间")){
                setReverbType(ReverbManager.ReverbType.MEDIUM_ROOM);
            }
            else if (txt.equals("大型房间")){
                setReverbType(ReverbManager.ReverbType.LARGE_ROOM);
            }
            else if (txt.equals("中型音乐厅")){
                setReverbType(ReverbManager.ReverbType.MEDIUM_HALL);
            }
            else if (txt.equals("大型音乐厅")){
                setReverbType(ReverbManager.ReverbType.LARGE_HALL);
            }
            else if (txt.equals("板式混响")){
                setReverbType(ReverbManager.ReverbType.PLATE);
            }

            setStrength(SpUtils.getInstance().getInt("dyzq",0));
            setStrengthVirtualizer(SpUtils.getInstance().getInt("yczq",0));
            // Volume is stored as a percentage, so 100 becomes 1.0 and 50 becomes 0.5.
            setVolume((float) SpUtils.getInstance().getInt("ylzq",100)/100);
        }

    }
    public void setStrengthVirtualizer(int strength) {
        // The int strength is narrowed to short before it reaches the effect.
        virtualizer.setStrength((short) strength);
    }
    public void setStrength(int strength) {
        bassBoost.setStrength((short) strength);
    }
    public void setReverbType(ReverbManager.ReverbType type) {
        reverbManager.setReverbType(type);
    }
    public void setBandLevel(short band, short level) {
        equalizer.setBandLevel(band, level);
    }
    public void setVolume(float volume) {
        exoPlayer.setVolume(volume);
    }
    public void setPlaybackMode(PlaybackMode mode) {
        this.currentMode = mode;
        // Shuffling reorders the list in place; currentIndex then follows the current track.
        if (mode == PlaybackMode.SHUFFLE) {
            MusicFile current = getCurrentTrack();
            Collections.shuffle(playList);
            // Finds the same track again after shuffling so that the current track stays current.
            currentIndex = playList.indexOf(current);
        }
    }
    public int getAudioSessionId(){
       return exoPlayer.getAudioSessionId();
    }
    /**
     * Called from onPlaybackStateChanged when the player reports STATE_ENDED.
     */
    private void handlePlaybackEnded() {
        switch (currentMode) {
            case NORMAL:
                playNextInOrder();
                break;
            case REPEAT_ONE:
                replayCurrent();
                break;
            case SHUFFLE:
                playRandom();
                break;
        }
    }

    //进度控制
    public void stopProgressUpdates() {
        updateHandler.removeCallbacks(updateRunnable);
    }

    public void startProgressUpdates() {
        // Removing the runnable first keeps one tick chain even if this is called repeatedly. The
        // immediate update refreshes listeners before the first delayed tick.
        updateHandler.removeCallbacks(updateRunnable);
        updateProgressDisplay();
        updateHandler.post(updateRunnable);
    }
    /**
     * One reused record for the current track. It is also the object passed to addOrUpdate, so
     * when its path is new, this same instance is added to the list and saved.
     */
    private final MusicInfo musicInfo;
    /**
     * The saved entry that restorePlay found for the current track. Its path decides whether later
     * ready events skip restoring.
     */
    public MusicInfo restoredInfo=null;
    private void updateProgressDisplay() {
        // Saves only when resume is on, the track is at least 60000 ms long, and the track or its
        // position changed since the last save. A paused player therefore writes nothing on each
        // tick.
        if (SpUtils.getInstance().getInt("bcType",0)==1&&exoPlayer.getDuration()>=1000*60
                &&musicInfo!=null&&getCurrentTrack()!=null
                &&(!getCurrentTrack().getPath().equals(musicInfo.getPath())||
                        exoPlayer.getCurrentPosition()!=musicInfo.getCurrentPosition())){
            if (!TextUtils.isEmpty(getCurrentTrack().getPath())){
                musicInfo.setPath(getCurrentTrack().getPath());
                musicInfo.setCurrentPosition(exoPlayer.getCurrentPosition());
                musicInfo.setDuration(exoPlayer.getDuration());
            }

            // Reads, updates and writes back the whole list on each tick that passes the check,
            // which can be every 200 ms while playing.
            List<MusicInfo> list = SpUtils.getInstance().getListBc("listBc");
            addOrUpdate(list,musicInfo);
            SpUtils.getInstance().putListBc("listBc",list);
        }

        notifyProgress(exoPlayer.getCurrentPosition(), exoPlayer.getDuration());
    }
    /**
     * Matches by path. The first match is overwritten and the method returns; otherwise newItem is
     * appended, so each path appears at most once while entries are added only here.
     */
    public static void addOrUpdate(List<MusicInfo> list, MusicInfo newItem) {
        for (MusicInfo item : list) {
            if (item.getPath().equals(newItem.getPath())) {
                // 找到相同路径，修改内容并返回
                item.setPath(newItem.getPath());
                item.setDuration(newItem.getDuration());
                item.setCurrentPosition(newItem.getCurrentPosition());
                return; // 修改一个就退出
            }
        }

        // 没有找到相同路径，添加新数据
        list.add(newItem);
    }
    /**
     * Runs on every STATE_READY, including after seeks. It returns early while restoredInfo
     * already matches the current track's path, so each track is restored once until a different
     * track is looked up.
     */
    public void restorePlay(){
        if (SpUtils.getInstance().getInt("bcType",0)==1) {
            if (exoPlayer == null) return;
            if (restoredInfo!=null&&!TextUtils.isEmpty(restoredInfo.getPath())&&getCurrentTrack()!=null&&getCurrentTrack().getPath()!=null&&restoredInfo.getPath().equals(getCurrentTrack().getPath()))return ;
            List<MusicInfo> list = SpUtils.getInstance().getListBc("listBc");
            restoredInfo = null;
            for (int i = 0; i < list.size(); i++) {
                if (getCurrentTrack()!=null&&list.get(i).getPath().equals(getCurrentTrack().getPath())) {
                    restoredInfo=list.get(i);
                    break;
                }
            }
            if (restoredInfo==null)return;
            long savedPosition = restoredInfo.getCurrentPosition();
            long savedDuration =restoredInfo.getDuration();
            long playerDuration = exoPlayer.getDuration();

            // A zero position or duration means there is nothing to resume.
            if (savedPosition <= 0 || savedDuration<= 0) return;

            // 允许10%的时长差异
            double tolerance = savedDuration * 0.1; // 10% 容错
            // A large duration mismatch is treated as a different file under the same path. For
            // example, a saved 200000 ms gives a tolerance of 20000; a player duration of 230000
            // differs by 30000, so the entry is removed.
            if (Math.abs(playerDuration - savedDuration) > tolerance) {
                clearSavedPosition(); // 清除记录
                return;
            }

            // 安全恢复位置（不超过当前文件总时长）
            long safePosition = Math.min(savedPosition, playerDuration - 1000);
            exoPlayer.seekTo(safePosition);
        }

    }
    /**
     * Removes the first entry whose path equals restoredInfo's path and writes the list back;
     * nothing is written if no entry matches.
     */
    private void clearSavedPosition() {
        List<MusicInfo> list = SpUtils.getInstance().getListBc("listBc");
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getPath().equals(restoredInfo.getPath())){
                list.remove(i);
                SpUtils.getInstance().putListBc("listBc",list);
                break;
            }
        }
    }

    // 状态监听
    public interface PlaybackStateListener {
        /**
         * The boolean overload carries play or pause as decided by this manager; the int overload
         * carries raw ExoPlayer states.
         */
        void onPlaybackStateChanged(boolean isPlaying);
        void onPlaybackStateChanged(int playbackState);
        void onProgressUpdated(long currentPosition, long duration);
        void onTrackChanged(MusicFile newTrack);
    }

    public void addListener(PlaybackStateListener listener) {
        // Duplicates are ignored, so a view that registers twice is notified once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlaybackStateListener listener) {
        listeners.remove(listener);
    }

    private void notifyStateChanged(boolean isPlaying) {
        // The copied list holds the same MusicFile objects that were passed to play, so the
        // caller's items also see this flag.
        if (getCurrentTrack()!=null){
            getCurrentTrack().setPlay(isPlaying);
        }
        for (PlaybackStateListener listener : listeners) {
            listener.onPlaybackStateChanged(isPlaying);
        }
    }

    private void notifyProgress(long position, long duration) {
        for (PlaybackStateListener listener : listeners) {
            listener.onProgressUpdated(position, duration);
        }
    }

    private void notifyTrackChanged() {
        for (PlaybackStateListener listener : listeners) {
            listener.onTrackChanged(getCurrentTrack());
        }
    }

    // 工具方法
    public MusicFile getCurrentTrack() {
        // Returns null only when the list is empty.
        return playList.isEmpty() ? null : playList.get(currentIndex);
    }
    public boolean isPlaying() {
        return exoPlayer.isPlaying();
    }
    public long getCurrentPosition() {
        return exoPlayer.getCurrentPosition();
    }
    public long getDuration() {
        return exoPlayer.getDuration();
    }

    /**
     * Stops the ticks, frees the player and the effects, and clears the singleton so getInstance
     * builds a new player. The reverb is set to NONE here rather than released.
     */
    public void release() {
        stopProgressUpdates();
        exoPlayer.release();
        equalizer.release();
        bassBoost.release();
        virtualizer.release();
        reverbManager.setReverbType(ReverbManager.ReverbType.NONE);
        listeners.clear();
        instance = null;
    }
}
