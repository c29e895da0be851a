/*
 * Drives a real HomeActivity through Robolectric lifecycle steps and checks three paths: the back
 * key finishes it, a configuration change keeps the shared AudioPlayerManager playing without
 * starting any page, and a stop followed by a restart sends the user through SplActivity and back
 * into the same Home instance. setUp resets BaseApplication's static counters and records policy
 * consent before each build, and tearDown releases the player so no playback carries into the next
 * test.
 */
package com.zy.audio;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;

import com.meldelor.admodule.risk.SaveInfoManager;
import com.zy.audio.audio.AudioPlayerManager;
import com.zy.audio.base.BaseApplication;
import com.zy.audio.page.HomeActivity;
import com.zy.audio.page.SplActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's return from background and its back key. */
@RunWith(RobolectricTestRunner.class)
public class HomeLifecycleTest {
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void setUp() {
        // BaseApplication's counters are static and outlive the other tests' activities in this JVM.
        ReflectionHelpers.setStaticField(BaseApplication.class, "activityCount", 0);
        ReflectionHelpers.setStaticField(BaseApplication.class, "isBackground", false);
        // Runs before the build below, because setup() carries Home through onCreate, onStart and
        // onResume at once.
        SaveInfoManager.doAgreePolicy();
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.releasePlayer();
    }

    @Test
    public void backKeyClosesHome() {
        // Both halves are sent because the platform acts on the back key only at its up event,
        // after a tracked down event.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    @Test
    public void turningThePhoneKeepsHomeAndItsMusic() throws Exception {
        AudioPlayerManager player = AudioPlayerManager.getInstance(home);
        player.play(Arrays.asList(TestSupport.track(TestSupport.writeWav("Music", "a.wav", 3), "a", "x", "l", "g", 3000)), 0);
        player.togglePlayback();
        // Playback starts asynchronously, so the test waits for isPlaying before turning the
        // phone; without this wait the later isPlaying check would depend on timing.
        assertTrue(TestSupport.runUntil(player::isPlaying));
        Configuration turned = new Configuration(home.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(turned);
        // A null here means the rotation opened no new page, the splash included.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertSame(player, AudioPlayerManager.getInstance(home));
        assertTrue(player.isPlaying());
    }

    @Test
    public void returnFromBackgroundShowsTheSplashThenTheSameHome() {
        controller.pause().stop();
        // Going to the background alone opens nothing; only the return does.
        assertNull(shadowOf(home).getNextStartedActivity());
        controller.restart().resume();
        Intent awake = shadowOf(home).getNextStartedActivity();
        assertEquals(SplActivity.class.getName(), awake.getComponent().getClassName());
        assertTrue(awake.getBooleanExtra("isFromAwake", false));

        SplActivity spl = Robolectric.buildActivity(SplActivity.class, awake).setup().get();
        // Sixteen seconds of looper time lets the splash run its posted steps to the end before
        // its result is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertTrue(spl.isFinishing());
        Intent back = shadowOf(spl).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        // The read above consumed the Home intent, so null here shows the splash started Home only
        // once.
        assertNull(shadowOf(spl).getNextStartedActivity());
        // newIntent hands the splash's intent to the existing controller, so the instance check
        // shows Home is reused rather than rebuilt.
        assertSame(home, controller.newIntent(back).get());
        assertFalse(home.isFinishing());
    }
}
