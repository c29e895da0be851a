/*
 * Robolectric tests that drive the home screen's player bar and the sleep-timer dialog against the
 * shared AudioPlayerManager, using silent WAV tracks that TestSupport writes to storage. Each test
 * builds HomeActivity, hands it the three tracks with setFragmentMusicList, and then uses runUntil
 * to step the main looper until the player reaches the expected state, because loading and
 * playback advance asynchronously. The player is one process-wide instance, so tearDown releases
 * it after every test so that no position or play state carries over. The timer test uses
 * reflection to reach the dialog's ScheduleTimer and shorten its countdown.
 */
package com.zy.audio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zy.audio.audio.AudioPlayerManager;
import com.zy.audio.bean.MusicFile;
import com.zy.audio.page.HomeActivity;
import com.zy.audio.page.InfoActivity;
import com.zy.audio.utils.SpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static com.zy.audio.TestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player bar on the home screen, and the sleep timer from the home menu. */
@RunWith(RobolectricTestRunner.class)
public class PlayerBarTest {

    /** A phone's audio output plays in real time (as media3 measures it); Robolectric's takes all at once. */
    @After
    public void tearDown() throws Exception {
        // Runs after every test, including failed ones, so a playing instance never leaks into the
        // next test.
        TestSupport.releasePlayer();
    }

    /** Tracks of 2, 3 and 4 s: the player's duration tells which one is loaded. */
    static List<MusicFile> tracks() throws IOException {
        List<MusicFile> list = new ArrayList<>();
        // i runs from 1 to 3, so the files are t1.wav to t3.wav and each lasts i + 1 seconds. For
        // i = 2 that gives t2.wav, 3 s long, titled 歌2 with album 专辑2 and a declared duration of
        // 3000 ms.
        for (int i = 1; i <= 3; i++) {
            list.add(TestSupport.track(TestSupport.writeWav("Music", "t" + i + ".wav", i + 1),
                    "歌" + i, "歌手" + i, "专辑" + i, "流行", (i + 1) * 1000L));
        }
        return list;
    }

    static void click(Activity page, int id) {
        page.findViewById(id).performClick();
    }

    static int icon(View v) {
        // Returns the resource id the ImageView's drawable was created from, so the play/pause
        // swap can be compared with R.drawable ids. The cast fails if the view is not an
        // ImageView.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void barPlaysInOrderWrapsSeeksAndOpensThePlayingTrack() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AudioPlayerManager pm = AudioPlayerManager.getInstance(home);
        View bar = home.audioPlayerView, play = bar.findViewById(R.id.btn_play);
        home.setFragmentMusicList(tracks());
        // normal mode: the end of track 1 loads track 2 once
        assertTrue(runUntil(() -> pm.getPostion() == 1 && pm.isPlaying()));
        // Index 1 is the second track, which was written as 3 s long. A duration of 3000 ms
        // therefore confirms the player really loaded it and did not only move its index.
        assertEquals(3000, pm.getDuration());
        assertEquals(R.drawable.icon_pause, icon(play));
        play.performClick();
        assertFalse(pm.isPlaying());
        assertEquals(R.drawable.icon_start, icon(play));
        // From index 1, two clicks on next go 1 → 2 → 0, which shows that next wraps from the last
        // track to the first.
        bar.findViewById(R.id.btn_next).performClick();
        bar.findViewById(R.id.btn_next).performClick();
        assertEquals(0, pm.getPostion());
        // Prev from index 0 wraps back to the last index, 2. The second prev then lands on index
        // 1, and its 3000 ms duration is awaited because loading is asynchronous.
        bar.findViewById(R.id.btn_prev).performClick();
        assertEquals(2, pm.getPostion());
        bar.findViewById(R.id.btn_prev).performClick();
        assertTrue(runUntil(() -> pm.getDuration() == 3000));
        SeekBar seek = bar.findViewById(R.id.progress_bar);
        // The change listener is called directly with fromUser true. Progress 2 is expected to
        // become a seek to 2000 ms.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 2, true);
        assertTrue(runUntil(() -> pm.getCurrentPosition() == 2000));

        // Tapping the text area starts an activity that carries the playing index as a long extra
        // named position, here 1.
        bar.findViewById(R.id.linearx).performClick();
        assertEquals(1, shadowOf(home).getNextStartedActivity().getLongExtra("position", -1));
        bar.findViewById(R.id.ivPlayer).performClick();
        Intent info = shadowOf(home).getNextStartedActivity();
        // the phone hands the list over as a parcelled copy
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // InfoActivity is built from the unparcelled copy, so it must rebuild the track list from
        // the parcel. It should show album 专辑2 of the track at index 1, and opening it must leave
        // the player's position unchanged.
        InfoActivity page = Robolectric.buildActivity(InfoActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        assertEquals("专辑2", ((TextView) page.findViewById(R.id.tvInfo1)).getText().toString());
        assertEquals(1, pm.getPostion());
    }

    @Test
    public void sleepTimerPausesAtZeroAndOffEndsIt() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AudioPlayerManager pm = AudioPlayerManager.getInstance(home);
        home.setFragmentMusicList(tracks());
        assertTrue(runUntil(pm::isPlaying));
        // Opens the timer dialog expecting the off row tvTime0 to be marked, then picks tvTime1,
        // which is stored as TIMETYPE 1.
        Dialog dialog = openTimer(home, R.id.tvTime0, R.id.tvTime1);
        assertEquals(1, SpUtils.getInstance().getInt(SpUtils.TIMETYPE, 0));
        // Forces the countdown to 1 so that it reaches zero within the wait. At zero the player
        // pauses and the bar goes back to the start icon.
        countFromOneAndWait(dialog);
        assertFalse(pm.isPlaying());
        assertEquals(R.drawable.icon_start, icon(home.audioPlayerView.findViewById(R.id.btn_play)));

        // After choosing tvTime2, reopening the dialog shows tvTime2 marked. Choosing tvTime0 then
        // turns the timer off, which is stored as TIMETYPE 0.
        openTimer(home, R.id.tvTime0, R.id.tvTime2);
        Thread.sleep(650); // the menu button ignores a second click within 600 ms
        openTimer(home, R.id.tvTime2, R.id.tvTime0);
        assertEquals(0, SpUtils.getInstance().getInt(SpUtils.TIMETYPE, -1));
        // Playback is resumed and the countdown on the first dialog object is forced to 1 again.
        // With the timer off, playback must still be running after the wait.
        home.audioPlayerView.findViewById(R.id.btn_play).performClick();
        countFromOneAndWait(dialog);
        assertTrue(pm.isPlaying());
    }

    /** Menu → 定时关闭: checks the marked row, then chooses another. */
    private static Dialog openTimer(HomeActivity home, int marked, int choice) {
        // img1 opens the menu popup. linearPop3 inside its content opens the timer, and the dialog
        // that shows is taken as the latest one.
        click(home, R.id.img1);
        shadowOf(home.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.linearPop3).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The marked row is the one whose text is drawn in color_ff5760, so the text colour shows
        // which row is currently selected.
        assertEquals(home.getColor(R.color.color_ff5760), ((TextView) dialog.findViewById(marked)).getCurrentTextColor());
        dialog.findViewById(choice).performClick();
        return dialog;
    }

    /** The countdown ticks once a real second: let it run from 1 to 0. */
    private static void countFromOneAndWait(Dialog dialog) throws Exception {
        // scheduleTimer is the dialog's private ScheduleTimer and mCount is its remaining count.
        // Setting mCount to 1 leaves a single tick before zero.
        Field timer = dialog.getClass().getDeclaredField("scheduleTimer");
        Field count = ScheduleTimer.class.getDeclaredField("mCount");
        timer.setAccessible(true);
        count.setAccessible(true);
        count.setInt(timer.get(dialog), 1);
        // Fifty rounds of 50 ms real sleep give about 2.5 s of wall time, which is enough for a
        // tick that comes once per real second. Idling the main looper in each round runs whatever
        // the tick has posted.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
