/*
 * Opens InfoActivity with an Intent carrying a track list and start position, as the app does, and
 * checks the page's controls against the shared AudioPlayerManager and the lists and settings it
 * keeps in SpUtils. Tests cover the favourite, share, list and speed controls, the RECORD_AUDIO
 * request behind the visualizer, listener and resource cleanup when pages close or the player is
 * released, play-mode handling at track end, shuffling, and resuming from a saved position.
 * PhoneVisualizer replaces two static Visualizer queries so the page can set up capture, answer()
 * feeds permission results through the platform's own dispatch, and field() reads private state by
 * reflection.
 */
package com.zy.audio;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.RecyclerView;

import com.zy.audio.audio.AudioPlayerManager;
import com.zy.audio.bean.MusicFile;
import com.zy.audio.page.DlActivity;
import com.zy.audio.page.InfoActivity;
import com.zy.audio.utils.SpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.zy.audio.PlayerBarTest.click;
import static com.zy.audio.PlayerBarTest.icon;
import static com.zy.audio.PlayerBarTest.tracks;
import static com.zy.audio.TestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The now-playing page and the playback rules under it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NowPlayingTest.PhoneVisualizer.class)
public class NowPlayingTest {

    /** The phone's audio stack answers the Visualizer's static capture range. */
    @Implements(Visualizer.class)
    public static class PhoneVisualizer extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            // Returns a fixed size range and capture rate so the page's visualizer setup gets
            // usable values under Robolectric.
            return new int[]{128, 1024};
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            return 20000;
        }
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.releasePlayer();
    }

    /** The page as JumpUtils.jumpInfoPage opens it. */
    private static InfoActivity nowPlaying(List<MusicFile> list, long position) {
        // setup() runs the page through onResume before it is returned.
        return nowPlayingPage(list, position).get();
    }

    /**
     * Returns the controller rather than the activity so a test can drive the page's later
     * lifecycle, as the visualizer and cleanup tests do.
     */
    private static ActivityController<InfoActivity> nowPlayingPage(List<MusicFile> list, long position) {
        // The list is copied into an ArrayList so it travels as a Serializable extra; the position
        // goes as a long extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class)
                .putExtra("list", new ArrayList<>(list)).putExtra("position", position);
        return Robolectric.buildActivity(InfoActivity.class, intent).setup();
    }

    @Test
    public void favouriteShareListsSpeedAndQueue() throws Exception {
        SpUtils sp = SpUtils.getInstance();
        InfoActivity page = nowPlaying(tracks(), 1);
        // The toast confirms the add went through.
        click(page, R.id.ivInfoSc);
        assertEquals("添加收藏", ShadowToast.getTextOfLatestToast());
        // a later start finds the stored favourite and removes it
        page = nowPlaying(tracks(), 1);
        View fav = page.findViewById(R.id.ivInfoSc);
        assertEquals(R.drawable.icon_sc1, icon(fav));
        fav.performClick();
        assertEquals(R.drawable.icon_sc, icon(fav));
        assertTrue(sp.getList("listsc").isEmpty());

        click(page, R.id.ivInfoSr);
        // The share starts a chooser, whose EXTRA_INTENT carries the actual ACTION_SEND intent.
        Intent send = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI for the track at position 1, not a file path.
        assertEquals("content://com.zy.audio.provider/external/Music/t2.wav", uri.toString());

        for (int row : new int[]{R.id.linearPop1, R.id.linearPop2}) {
            Thread.sleep(650); // one view's second click within 600 ms is ignored
            click(page, R.id.ivInfomr);
            // Each pass reopens the menu and picks one row; after both, listlb and listdl each
            // hold the three tracks.
            shadowOf(page.getApplication()).getLatestPopupWindow().getContentView().findViewById(row).performClick();
        }
        assertEquals(3, sp.getList("listlb").size());
        assertEquals(3, sp.getList("listdl").size());

        TextView speed = page.findViewById(R.id.btn_speed);
        speed.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.sbSpeed)).setProgress(20);
        ((SeekBar) dialog.findViewById(R.id.sbPitch)).setProgress(12);
        // On confirm, speed progress 20 shows as 1.50X and is stored as 1.5, and pitch progress 12
        // reaches the player as 1.1, as the checks below pin.
        dialog.findViewById(R.id.tvSure).performClick();
        assertEquals("1.50X", speed.getText().toString());
        assertEquals(1.1f, AudioPlayerManager.getInstance(page).getPitch(), 0.001f);
        assertEquals(1.5f, sp.getFloat("speed", 0), 0.001f);

        click(page, R.id.ivDl);
        // The queue button's intent is built into a DlActivity to check that the queue page lists
        // all three tracks.
        DlActivity dl = Robolectric.buildActivity(DlActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals(3, ((RecyclerView) dl.findViewById(R.id.recy)).getAdapter().getItemCount());
    }

    /** The system's answer to the page's permission request, delivered as the phone delivers it (none: interrupted). */
    static void answer(Activity page, String[] perms, int result) {
        // With null data, Activity's dispatch reports empty permission and result arrays; -1 and 0
        // are PERMISSION_DENIED and PERMISSION_GRANTED.
        Intent data = perms == null ? null : new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, perms)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result});
        // dispatchRequestPermissionsResult is not public, so it is reached by reflection, here
        // with request code 1111.
        ReflectionHelpers.callInstanceMethod(Activity.class, page, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, 1111), ClassParameter.from(Intent.class, data));
    }

    @Test
    public void visualizerAsksForRecordAudio() throws Exception {
        String[] perms = {Manifest.permission.RECORD_AUDIO};
        // The permission starts denied so the taps below must go through the request layer.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(perms);
        ActivityController<InfoActivity> controller = nowPlayingPage(tracks(), 2);
        InfoActivity page = controller.get();
        click(page, R.id.ivInfojh);
        answer(page, null, 0);
        // An interrupted answer hides the permission layer without showing the visualizer.
        assertEquals(View.GONE, page.findViewById(R.id.layer_permission).getVisibility());
        Thread.sleep(650); // one view's second click within 600 ms is ignored
        click(page, R.id.ivInfojh);
        assertEquals(View.VISIBLE, page.findViewById(R.id.layer_permission).getVisibility());
        answer(page, perms, -1);
        assertEquals(View.GONE, page.findViewById(R.id.layer_permission).getVisibility());
        // A denial hides the layer and shows a toast instead.
        assertEquals("请到设置里面开启权限", ShadowToast.getTextOfLatestToast());

        click(page, R.id.btn_play);
        assertTrue(runUntil(AudioPlayerManager.getInstance(page)::isPlaying));
        Thread.sleep(650); // one view's second click within 600 ms is ignored
        click(page, R.id.ivInfojh); // a tap after a denial asks again
        assertEquals(View.VISIBLE, page.findViewById(R.id.layer_permission).getVisibility());
        // Granting before the answer makes the page's own permission check pass when the grant
        // arrives.
        shadowOf(page.getApplication()).grantPermissions(perms);
        answer(page, perms, 0);
        View bars = page.findViewById(R.id.visualizerView);
        assertEquals(View.VISIBLE, bars.getVisibility());
        // The page's own Visualizer is fetched so its shadow can be fed samples.
        Visualizer real = (Visualizer) field(page, "visualizer");
        ShadowVisualizer visualizer = Shadow.extract(real);
        byte[] sample = {(byte) 0x80};
        // The source fills every capture with sample[0], which the test changes between triggers.
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                Arrays.fill(waveform, sample[0]);
                return 0;
            }
        });
        visualizer.triggerDataCapture(); // unsigned 8-bit samples: 128 is silence
        assertEquals(0f, ((float[]) field(bars, "amplitudes"))[24], 0.001f);
        sample[0] = 64;
        visualizer.triggerDataCapture();
        // 64 lies 64 below the 128 midpoint, and 64 / 128 gives 0.5.
        assertEquals(0.5f, ((float[]) field(bars, "amplitudes"))[24], 0.001f);

        Thread.sleep(650);
        click(page, R.id.ivInfojh); // closing stops the capture, leaving the page releases it
        // Closing only disables capture; after destroy, getEnabled throws IllegalStateException,
        // as a released Visualizer does.
        assertFalse(real.getEnabled());
        controller.pause().stop().destroy();
        assertThrows(IllegalStateException.class, real::getEnabled);
    }

    @Test
    public void closedPagesAndAReleasedPlayerLeaveNothingBehind() throws Exception {
        InfoActivity first = nowPlaying(tracks(), 1);
        AudioPlayerManager pm = AudioPlayerManager.getInstance(first);
        // The player's private listener list is read by reflection so the test can check what
        // stays registered.
        List<?> listeners = (List<?>) field(pm, "listeners");
        Intent queue = new Intent(first, DlActivity.class).putExtra("list", new ArrayList<>(tracks()));
        // A second now-playing page and a DlActivity are each built and destroyed; neither the
        // activity nor its player bar may remain among the listeners.
        for (ActivityController<?> c : Arrays.asList(nowPlayingPage(tracks(), 1),
                Robolectric.buildActivity(DlActivity.class, queue).setup())) {
            View bar = ((Activity) c.get()).findViewById(R.id.audioPlayerView);
            c.pause().stop().destroy();
            assertFalse(listeners.contains(c.get()));
            assertFalse(listeners.contains(bar));
        }
        // After the other pages are gone, a play tap on the first page must still update its own
        // button to the pause icon.
        click(first, R.id.btn_play); // the first page's bar still shows its own state
        assertTrue(runUntil(pm::isPlaying));
        assertEquals(R.drawable.icon_pause, icon(first.findViewById(R.id.btn_play)));

        // After release, the equalizer throws IllegalStateException on use and the update runnable
        // is no longer queued, so no periodic updates outlive the player.
        Equalizer equalizer = (Equalizer) field(pm, "equalizer");
        pm.release();
        assertThrows(IllegalStateException.class, equalizer::getEnabled);
        assertFalse(((Handler) field(pm, "updateHandler")).hasCallbacks((Runnable) field(pm, "updateRunnable")));
    }

    @Test
    public void trackEndFollowsTheMode() throws Exception {
        InfoActivity page = nowPlaying(tracks(), 0);
        AudioPlayerManager pm = AudioPlayerManager.getInstance(page);
        View mode = page.findViewById(R.id.ivSj);
        // The mode button cycles icon_sj, icon_sx, icon_sx1 and back to icon_sj; each mode is
        // checked across a track end.
        assertEquals(R.drawable.icon_sj, icon(mode));
        mode.performClick();
        assertEquals(R.drawable.icon_sx, icon(mode));
        click(page, R.id.btn_play);
        // playOn waits across one track end; the duration check then shows what loaded next.
        playOn(pm);
        assertEquals(3000, pm.getDuration());
        mode.performClick();
        assertEquals(R.drawable.icon_sx1, icon(mode));
        playOn(pm);
        assertEquals(3000, pm.getDuration());
        mode.performClick();
        assertEquals(R.drawable.icon_sj, icon(mode));
        playOn(pm);
        // In this mode the loaded duration matches the current track's own stored duration.
        assertEquals(pm.getCurrentTrack().getDuration(), pm.getDuration());

        mode.performClick(); // normal again: the list stops after its last track
        // Steps with btn_next until position 2, the last index of the three tracks.
        while (pm.getPostion() != 2) {
            click(page, R.id.btn_next);
        }
        assertTrue(runUntil(() -> pm.getCurrentPosition() > 1500));
        assertTrue(runUntil(() -> !pm.isPlaying()));
        // Five more seconds of looper time show playback does not restart on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(pm.isPlaying());
        assertEquals(2, pm.getPostion());
        click(page, R.id.btn_play); // play after the end loads the track again
        assertTrue(runUntil(pm::isPlaying));
    }

    @Test
    public void shuffleKeepsThePlayingTrackCurrent() throws Exception {
        InfoActivity page = nowPlaying(tracks(), 1);
        AudioPlayerManager pm = AudioPlayerManager.getInstance(page);
        ExoPlayer exo = (ExoPlayer) field(pm, "exoPlayer");
        // Thirty clicks cover ten full mode cycles; after each, the player's media item path must
        // equal getCurrentTrack's path.
        for (int i = 0; i < 30; i++) { // every third click shuffles the list again
            click(page, R.id.ivSj);
            assertEquals(exo.getCurrentMediaItem().localConfiguration.uri.toString(), pm.getCurrentTrack().getPath());
        }
    }

    /** Lets the playing track (2 s or longer) run out until the next start plays. */
    private static void playOn(AudioPlayerManager pm) throws InterruptedException {
        // Waits past 1.5 s, then for a playing position under 0.5 s, which after that point only a
        // new start gives.
        assertTrue(runUntil(() -> pm.getCurrentPosition() > 1500));
        assertTrue(runUntil(() -> pm.isPlaying() && pm.getCurrentPosition() < 500));
    }

    @Test
    public void historyResumeAndSavedSettings() throws Exception {
        SpUtils sp = SpUtils.getInstance();
        // Settings are stored before the page opens so the player picks them up at start.
        sp.putFloat("speed", 1.5f);
        sp.putInt("openType", 1);
        sp.putInt("ylzq", 40);
        sp.putInt("bcType", 1);
        List<MusicFile> song = Collections.singletonList(TestSupport.track(
                TestSupport.writeWav("Music", "long.wav", 61), "长歌", "歌手", "专辑", "流行", 61000));
        InfoActivity page = nowPlaying(song, 0);
        AudioPlayerManager pm = AudioPlayerManager.getInstance(page);
        assertEquals(1.5f, pm.getSpeed(), 0.001f);
        // The stored ylzq of 40 reaches ExoPlayer as volume 0.4.
        assertEquals(0.4f, ((androidx.media3.exoplayer.ExoPlayer) field(pm, "exoPlayer")).getVolume(), 0.001f);

        View play = page.findViewById(R.id.btn_play);
        // Play, wait past 4 s, pause, play again, then pause: two starts in all.
        play.performClick();
        assertTrue(runUntil(() -> pm.getCurrentPosition() > 4000));
        play.performClick();
        play.performClick();
        // Two starts add two listmore entries, while listzj holds the song once.
        assertEquals(2, sp.getList("listmore").size());
        assertEquals(song, sp.getList("listzj"));
        play.performClick();
        // The final pause saved a position past 3 s under listBc.
        long saved = sp.getListBc("listBc").get(0).getCurrentPosition();
        assertTrue(saved > 3000);
        // a new start of the app loads the track at the saved position
        TestSupport.releasePlayer();
        MusicFile other = TestSupport.track(TestSupport.writeWav("Music", "other.wav", 61), "别的歌", "歌手", "专辑", "流行", 61000);
        page = nowPlaying(Arrays.asList(song.get(0), other), 0);
        AudioPlayerManager again = AudioPlayerManager.getInstance(page);
        assertTrue(runUntil(() -> again.getCurrentPosition() == saved));
        // a long track with no record of its own starts at its beginning
        click(page, R.id.btn_next);
        ExoPlayer exo = (ExoPlayer) field(again, "exoPlayer");
        // Waits for the new duration and READY state so the position read belongs to the loaded
        // track, not the previous one.
        assertTrue(runUntil(() -> again.getDuration() == 61000 && exo.getPlaybackState() == Player.STATE_READY));
        assertTrue(again.getCurrentPosition() < 1000);
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field declared on a
        // superclass would not be found.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
