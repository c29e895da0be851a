/*
 * Opens LbActivity from Home's navigation drawer and checks its tabbed lists, filled from SpUtils
 * keys written before the page is built: listlb backs tab 0, listmore tab 2 and listzj tab 3,
 * while tab 1 is left empty. Helpers find views by tab index in the fragment manager and by row
 * index in each tab's RecyclerView, and popup() clicks an entry in the latest popup window. Row
 * taps play through the shared AudioPlayerManager, and row and page menus edit the stored lists.
 * tearDown releases the player so no queue or playback carries over.
 */
package com.zy.audio;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.zy.audio.audio.AudioPlayerManager;
import com.zy.audio.bean.MusicFile;
import com.zy.audio.page.HomeActivity;
import com.zy.audio.page.LbActivity;
import com.zy.audio.utils.SpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My lists, opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.releasePlayer();
    }

    /** Taps a drawer item on the home screen and builds the page it starts. */
    static <T> T fromDrawer(int item, Class<T> page) {
        // performIdentifierAction runs the item's handler as a tap would, without opening the
        // drawer; the 0 passes no flags.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        // One second of looper time lets any delayed start from the item run before the intent is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(page.getName(), next.getComponent().getClassName());
        // The raw Class cast lets a caller-chosen page type go to buildActivity; the result is
        // cast back to T unchecked.
        return (T) Robolectric.buildActivity((Class) page, next).setup().get();
    }

    private static <T extends View> T view(LbActivity lb, int tab, int id) {
        // Indexing by tab relies on the fragment manager listing one fragment per tab in tab
        // order, so tab 2 means the third page's fragment.
        return lb.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(id);
    }

    private static View row(LbActivity lb, int tab, int r, int id) {
        // getChildAt counts only rows the RecyclerView has laid out, so r must be on screen; the
        // tall-screen qualifier on one test keeps its third row reachable.
        return ((RecyclerView) view(lb, tab, R.id.recy)).getChildAt(r).findViewById(id);
    }

    private static void popup(int id) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        // The popup's handler may post work, so the looper runs it before the stored lists are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MusicFile track(String title) throws Exception {
        return TestSupport.track(TestSupport.writeWav("Music", title + ".wav", 3), title, "x", "l", "g", 3000);
    }

    @Test
    public void tabsShowTheSavedListsAndRowsPlayAndDelete() throws Exception {
        MusicFile a = track("a"), b = track("b");
        SpUtils.getInstance().putList("listlb", Arrays.asList(a, b));
        // listmore holds b twice, so tab 2 shows b ahead of a.
        SpUtils.getInstance().putList("listmore", Arrays.asList(a, b, b));
        SpUtils.getInstance().putList("listzj", Arrays.asList(a));
        LbActivity lb = fromDrawer(R.id.navigation_item_about, LbActivity.class);

        // Tapping the second tab label selects it, and the check below looks at that tab's marker
        // view.
        lb.findViewById(R.id.tvTab2).performClick();
        assertEquals(View.VISIBLE, lb.findViewById(R.id.viewTab2).getVisibility());
        // Nothing was stored for tab 1, so its empty-state text shows.
        assertEquals("没有检测到收藏列表", ((TextView) view(lb, 1, R.id.tvEmpty)).getText().toString());
        ((ViewPager) lb.findViewById(R.id.viewPager)).setCurrentItem(2);
        // Moving the pager directly also moves the tab marker, so the tab row follows swipes as
        // well as taps.
        assertEquals(View.VISIBLE, lb.findViewById(R.id.viewTab3).getVisibility());
        assertEquals("b", ((TextView) row(lb, 2, 0, R.id.tvTitle)).getText().toString());
        assertEquals("a", ((TextView) row(lb, 3, 0, R.id.tvTitle)).getText().toString());

        View bar = lb.findViewById(R.id.audioPlayerView);
        // The player bar stays hidden until something plays.
        assertEquals(View.GONE, bar.getVisibility());
        // Row 1 of tab 0 is b, the second entry stored under listlb.
        row(lb, 0, 1, R.id.iv).performClick();
        AudioPlayerManager player = AudioPlayerManager.getInstance(lb);
        assertEquals(b, player.getCurrentTrack());
        assertTrue(TestSupport.runUntil(player::isPlaying));
        assertEquals(View.VISIBLE, bar.getVisibility());

        // Row 0 of tab 0 is a; the third popup entry deletes it from listlb.
        row(lb, 0, 0, R.id.ivmo).performClick();
        popup(R.id.linearPop3);
        assertEquals(Arrays.asList(b), SpUtils.getInstance().getList("listlb"));
        // deleting the most played track takes only its plays out of the history
        row(lb, 2, 0, R.id.ivmo).performClick();
        popup(R.id.linearPop3);
        assertEquals(Arrays.asList(a), SpUtils.getInstance().getList("listmore"));
    }

    @Test
    @Config(qualifiers = "w360dp-h1200dp")
    public void rowPlaysTheTappedTrackWhileAnotherListPlays() throws Exception {
        MusicFile a = track("a"), b = track("b"), c = track("c");
        // The player already holds a queue of b and c when the page opens; each tap below must
        // still make the tapped row's track current.
        AudioPlayerManager.getInstance(RuntimeEnvironment.getApplication()).play(Arrays.asList(b, c), 0);
        SpUtils.getInstance().putList("listlb", Arrays.asList(a, b, c));
        LbActivity lb = fromDrawer(R.id.navigation_item_about, LbActivity.class);
        AudioPlayerManager player = AudioPlayerManager.getInstance(lb);
        row(lb, 0, 1, R.id.iv).performClick();
        assertEquals(b, player.getCurrentTrack());
        row(lb, 0, 2, R.id.iv).performClick();
        assertEquals(c, player.getCurrentTrack());
    }

    private static int icon(LbActivity lb, int tab) {
        // Idles first so icon changes posted by a play change have run, then reads the row
        // background's drawable resource id.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(row(lb, tab, 0, R.id.iv).getBackground()).getCreatedFromResId();
    }

    @Test
    public void mostAndRecentlyPlayedTabsMarkTheRowThatPlays() throws Exception {
        MusicFile a = track("a"), b = track("b");
        SpUtils.getInstance().putList("listmore", Arrays.asList(b, b, a));
        // listzj puts a at row 0 of tab 3.
        SpUtils.getInstance().putList("listzj", Arrays.asList(a));
        LbActivity lb = fromDrawer(R.id.navigation_item_about, LbActivity.class);
        ((ViewPager) lb.findViewById(R.id.viewPager)).setCurrentItem(2);
        AudioPlayerManager player = AudioPlayerManager.getInstance(lb);

        row(lb, 2, 0, R.id.iv).performClick();
        assertTrue(TestSupport.runUntil(player::isPlaying));
        assertEquals(R.drawable.icon_pause, icon(lb, 2));
        row(lb, 3, 0, R.id.iv).performClick();
        assertEquals(a, player.getCurrentTrack());
        assertTrue(TestSupport.runUntil(player::isPlaying));
        assertEquals(R.drawable.icon_pause, icon(lb, 3));
        // Once a plays, the tab 2 row that played before drops back to the start icon, so only the
        // playing row carries the pause icon.
        assertEquals(R.drawable.icon_start, icon(lb, 2));
    }

    @Test
    public void pageMenuSavesTheQueueAsPlaylistAndClearsIt() throws Exception {
        MusicFile a = track("a");
        SpUtils.getInstance().putList("listdl", Arrays.asList(a));
        LbActivity lb = fromDrawer(R.id.navigation_item_about, LbActivity.class);

        // img1 opens the page menu; its second entry copies the listdl queue into listlb and, on
        // the next opening, its first entry clears listdl.
        lb.findViewById(R.id.img1).performClick();
        popup(R.id.linearPop2);
        assertEquals(Arrays.asList(a), SpUtils.getInstance().getList("listlb"));
        lb.findViewById(R.id.img1).performClick();
        popup(R.id.linearPop1);
        assertTrue(SpUtils.getInstance().getList("listdl").isEmpty());
    }
}
