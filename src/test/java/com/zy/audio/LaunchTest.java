/*
 * Launches SplActivity under Robolectric and follows the first-run consent dialog: accepting fills
 * the progress bar, starts HomeActivity and finishes the splash, and the acceptance lasts, so a
 * second launch in the same test shows no dialog; refusing finishes the splash without starting
 * anything. launch() is the shared entry and advances the main looper so the splash's delayed work
 * has run before a test inspects it.
 */
package com.zy.audio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.zy.audio.page.HomeActivity;
import com.zy.audio.page.SplActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash with its first-run consent dialog, then the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private static SplActivity launch() {
        ActivityController<SplActivity> c = Robolectric.buildActivity(SplActivity.class).setup();
        // Six seconds of looper time is enough here for the consent dialog to be showing when the
        // test fetches it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        return c.get();
    }

    @Test
    public void agreeLoadsHomeAndLaterLaunchesSkipTheDialog() {
        SplActivity spl = launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        // The bar reaches 100 once the splash has run through after the agreement.
        assertEquals(100, ((SeekBar) spl.findViewById(R.id.progress_line)).getProgress());
        Intent next = shadowOf(spl).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(spl.isFinishing());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // With no tracks stored, Home shows relyNull and hides the pager.
        assertEquals(View.VISIBLE, home.findViewById(R.id.relyNull).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.viewPager).getVisibility());

        // Clears the dialog record so the null check below sees only dialogs from the second
        // launch.
        ShadowDialog.reset();
        SplActivity second = launch();
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disagreeClosesTheSplash() {
        SplActivity spl = launch();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idle() runs what the click posted without advancing time, which is enough for the
        // refusal to finish the page.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(spl.isFinishing());
        assertNull(shadowOf(spl).getNextStartedActivity());
    }
}
