/*
 * Runs Robolectric tests that open HomeActivity's navigation drawer through the ivM button before
 * each test. The first test checks that page items move the ViewPager, screen items start
 * activities, and web items carry a "type" extra. The second test drives FkActivity: a category
 * and text are required, and a valid submit starts a send chooser and finishes. The player is
 * released after each test.
 */
package com.zy.audio;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.meldelor.admodule.risk.SaveInfoManager;
import com.zy.audio.page.DlActivity;
import com.zy.audio.page.EqualizerActivity;
import com.zy.audio.page.FkActivity;
import com.zy.audio.page.HomeActivity;
import com.zy.audio.page.LbActivity;
import com.zy.audio.page.SettActivity;
import com.zy.audio.page.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's items, and the feedback form opened from it. */
@RunWith(RobolectricTestRunner.class)
public class DrawerFeedbackTest {
    private HomeActivity home;
    private DrawerLayout drawer;

    @Before
    public void openDrawer() {
        SaveInfoManager.doAgreePolicy();
        // setup() runs create, start and resume, so the views and listeners exist before the
        // click.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        drawer = home.findViewById(R.id.drawer_layout);
        home.findViewById(R.id.ivM).performClick();
        frames();
        // Every test starts from an open drawer.
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.releasePlayer();
    }

    /** About 700 ms of frames: the drawer slides in the draw pass (computeScroll), which the host runs no frames of. */
    private void frames() {
        // 44 × 16 ms is about 704 ms. computeScroll is called by hand because no draw pass
        // advances the drawer's slide.
        for (int i = 0; i < 44; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /** Selects a drawer item as a tap does, then returns the screen it started (if any). */
    private Intent select(int id) {
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(id, 0);
        frames();
        // getNextStartedActivity removes and returns the oldest queued intent, or null if the item
        // started nothing.
        return shadowOf(home).getNextStartedActivity();
    }

    private static int bg(FkActivity fk, int id) {
        // Robolectric records which drawable resource the background was inflated from, so
        // selection shows up as a resource id.
        return shadowOf(fk.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void everyDrawerItemRoutesAsTheListenerSays() {
        ViewPager pager = home.findViewById(R.id.viewPager);
        // Each pair maps a drawer item to the pager page it should show; these items leave the
        // drawer open.
        int[][] tabs = {{R.id.navigation_item_blog, 2}, {R.id.navigation_item_ganhuo, 1},
                {R.id.navigation_item_custom_view, 3}, {R.id.navigation_item_snackbar, 4}};
        for (int[] tab : tabs) {
            select(tab[0]);
            assertEquals(tab[1], pager.getCurrentItem());
            assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        }
        select(R.id.navigation_item_home);
        assertEquals(0, pager.getCurrentItem());
        // Only the home item closes the drawer, after moving to page 0.
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));

        Object[][] screens = {{R.id.navigation_item_about, LbActivity.class},
                {R.id.navigation_item_switch_theme, DlActivity.class},
                {R.id.navigation_item_jhq, EqualizerActivity.class},
                {R.id.navigation_item_se, SettActivity.class},
                {R.id.navigation_item_yhfk, FkActivity.class}};
        for (Object[] s : screens) {
            Intent next = select((Integer) s[0]);
            assertEquals(((Class<?>) s[1]).getName(), next.getComponent().getClassName());
            // None carry "list", so DlActivity opened from the drawer falls back to the saved
            // queue.
            assertFalse(next.hasExtra("list"));
        }
        Intent yhx = select(R.id.navigation_item_yhx);
        assertEquals(WebActivity.class.getName(), yhx.getComponent().getClassName());
        // -1 as the default tells a missing "type" apart from 0.
        assertEquals(0, yhx.getIntExtra("type", -1));
        assertEquals(1, select(R.id.navigation_item_yh).getIntExtra("type", -1));
    }

    @Test
    public void feedbackNeedsACategoryAndText() throws InterruptedException {
        // Reuses the intent the drawer started, so the form opens as it does from the menu.
        Intent intent = select(R.id.navigation_item_yhfk);
        FkActivity fk = Robolectric.buildActivity(FkActivity.class, intent).setup().get();
        View tvW = fk.findViewById(R.id.tvW);
        // Submitting with no category chosen shows the tvW warning.
        fk.findViewById(R.id.tvB).performClick();
        assertEquals(View.VISIBLE, tvW.getVisibility());
        fk.findViewById(R.id.tvFk1).performClick();
        // Choosing a category highlights it and hides the warning. After tvFk2 and then a second
        // tvFk1 tap, tvFk1 ends on the unselected background.
        assertEquals(R.drawable.bg_ff5760_c22, bg(fk, R.id.tvFk1));
        assertEquals(View.GONE, tvW.getVisibility());
        fk.findViewById(R.id.tvFk2).performClick();
        fk.findViewById(R.id.tvFk1).performClick();
        assertEquals(R.drawable.bg_333333_c22, bg(fk, R.id.tvFk1));

        // Text is still empty here, so a toast appears and the form stays open.
        fk.findViewById(R.id.tvB).performClick();
        assertEquals("请输入您要反馈的内容", ShadowToast.getTextOfLatestToast());
        assertFalse(fk.isFinishing());
        ((EditText) fk.findViewById(R.id.et1)).setText("播放卡顿");
        // avoidFastClick reads the wall clock, which the host leaves real in app code: a second tap comes later.
        Thread.sleep(650);
        fk.findViewById(R.id.tvB).performClick();
        assertEquals("我们会尽快处理您的反馈", ShadowToast.getTextOfLatestToast());
        assertTrue(fk.isFinishing());
        // The started activity is a chooser, which carries the real ACTION_SEND intent in
        // EXTRA_INTENT.
        Intent send = shadowOf(fk).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("播放卡顿", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("播放问题", send.getStringExtra(Intent.EXTRA_SUBJECT));

        // A fresh instance checks that the back arrow alone finishes the form.
        FkActivity again = Robolectric.buildActivity(FkActivity.class, intent).setup().get();
        again.findViewById(R.id.ivl).performClick();
        assertTrue(again.isFinishing());
    }
}
