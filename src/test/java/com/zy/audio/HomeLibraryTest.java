/*
 * Runs Robolectric tests over HomeActivity's library. Three WAV files are written and saved under
 * "list" before the activity is built. The tests cover the five tabs, the ways pages switch, the
 * layout mode popup, the album group more menu, and DlActivity as opened from a group, the drawer
 * and InfoActivity. Rows are found through RecyclerView children, and the tall screen qualifier
 * keeps every row laid out.
 */
package com.zy.audio;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.zy.audio.adapter.FragAdapter;
import com.zy.audio.audio.AudioPlayerManager;
import com.zy.audio.bean.MusicFile;
import com.zy.audio.page.CheckActivity;
import com.zy.audio.page.DlActivity;
import com.zy.audio.page.HomeActivity;
import com.zy.audio.page.InfoActivity;
import com.zy.audio.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.zy.audio.TestSupport.runUntil;
import static com.zy.audio.TestSupport.track;
import static com.zy.audio.TestSupport.writeWav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home library tabs, the group "more" menu and the track list page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class HomeLibraryTest {
    private List<MusicFile> lib;
    private HomeActivity home;
    private AudioPlayerManager player;

    static void idle() {
        // One second of idling lets posted and delayed main-thread work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static View popupRow(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    private RecyclerView tab(int page) {
        // Reaches the page's list through FragAdapter.getItem and the fragment's view, so that
        // fragment must already have a view.
        return ((FragAdapter) ((ViewPager) home.findViewById(R.id.viewPager)).getAdapter()).getItem(page).getView().findViewById(R.id.recy);
    }

    /** Each row's texts of the given views joined by spaces, rows sorted (groups come in no set order). */
    private static List<String> rows(RecyclerView recy, int... ids) {
        List<String> out = new ArrayList<>();
        // Reads laid-out children only; the tall screen qualifier is what lets all rows count.
        for (int i = 0; i < recy.getChildCount(); i++) {
            StringBuilder s = new StringBuilder();
            for (int id : ids) s.append(s.length() > 0 ? " " : "").append(((TextView) recy.getChildAt(i).findViewById(id)).getText());
            out.add(s.toString());
        }
        // sort(null) uses natural String order, removing the groups' unset order.
        out.sort(null);
        return out;
    }

    private static View row(RecyclerView recy, int id, String text) {
        for (int i = 0; i < recy.getChildCount(); i++) {
            if (text.contentEquals(((TextView) recy.getChildAt(i).findViewById(id)).getText())) return recy.getChildAt(i);
        }
        // Fails naming the text when no laid-out row shows it.
        throw new AssertionError("no row " + text);
    }

    /** Three scanned tracks: albums X (t1, t2) / Y, artists P (t1) / Q, folders A (t1, t2) / B, genres Pop (t1, t2) / Rock; only Y has no cover. */
    @Before
    public void setUp() throws Exception {
        lib = Arrays.asList(track(writeWav("Music/A", "1.wav", 30), "t1", "P", "X", "Pop", 200_000),
                track(writeWav("Music/A", "2.wav", 30), "t2", "Q", "X", "Pop", 61_000),
                track(writeWav("Music/B", "3.wav", 30), "t3", "Q", "Y", "Rock", 95_000));
        // t3 is album Y's only track, and it alone gets cover id 9. Only albumart/0 is registered,
        // so X's tracks resolve to the PNG and Y gets none.
        lib.get(2).setAlbumCover(9);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4×4 PNG; the supplier hands out a fresh stream each time the URI is opened.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                Uri.parse("content://media/external/audio/albumart/0"), () -> new ByteArrayInputStream(png.toByteArray()));
        SpUtils.getInstance().putList("list", lib);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        player = AudioPlayerManager.getInstance(home);
        idle();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.releasePlayer();
    }

    @Test
    public void tabsShowTheGroupsAndSwitchByTabBarDrawerAndMode() throws Exception {
        // Folder paths are the track paths with the file name removed.
        String a = lib.get(0).getPath().replace("1.wav", ""), b = lib.get(2).getPath().replace("3.wav", "");
        // X counts two tracks and shows P, t1's artist; Y counts one.
        assertEquals(Arrays.asList("X P 2首歌曲", "Y Q 1首歌曲"), rows(tab(0), R.id.tvHome1, R.id.tvHome2, R.id.tvHome3));
        assertEquals(Arrays.asList("P X 1首歌曲", "Q X 2首歌曲"), rows(tab(1), R.id.tvHome1, R.id.tvHome2, R.id.tvHome3));
        assertEquals(Arrays.asList("X " + a + " 2首歌曲", "Y " + b + " 1首歌曲"), rows(tab(2), R.id.tvTitle, R.id.tvPath, R.id.tvC));
        assertEquals(Arrays.asList("Pop 1张专辑 2首歌曲", "Rock 1张专辑 1首歌曲"), rows(tab(3), R.id.tvTitle, R.id.tvPath, R.id.tvC));
        // Track durations render as minutes and seconds: 200_000 is 03:20, 61_000 is 01:01 and
        // 95_000 is 01:35.
        assertEquals(Arrays.asList("t1 P 03:20", "t2 Q 01:01", "t3 Q 01:35"), rows(tab(4), R.id.tvTitle, R.id.tvPath, R.id.tvC));

        ViewPager pager = home.findViewById(R.id.viewPager);
        int[] tabs = {R.id.linearZJ, R.id.linearYSJ, R.id.linearWJJ, R.id.linearLP, R.id.linearQM};
        int[] items = {R.id.navigation_item_home, R.id.navigation_item_ganhuo, R.id.navigation_item_blog,
                R.id.navigation_item_custom_view, R.id.navigation_item_snackbar};
        // With i from 4 down to 0, the drawer moves to page i and then the tab bar moves to page 4
        // − i. For example, i = 4 goes to page 4 and then linearZJ returns to 0, so every page is
        // reached both ways.
        for (int i = 4; i >= 0; i--) {
            ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(items[i], 0);
            assertEquals(i, pager.getCurrentItem());
            home.findViewById(tabs[4 - i]).performClick();
            assertEquals(4 - i, pager.getCurrentItem());
        }

        assertTrue(tab(0).getLayoutManager() instanceof GridLayoutManager);
        // Opens the mode popup. Choosing linearPselect2 stores MOBETYPE 1, which turns pages 0 and
        // 1 from grids into lists with view type 1.
        home.findViewById(R.id.img1).performClick();
        popupRow(R.id.linearPop2).performClick();
        assertEquals(View.VISIBLE, popupRow(R.id.ivP11).getVisibility());
        popupRow(R.id.linearPselect2).performClick();
        idle();
        assertEquals(1, SpUtils.getInstance().getInt(SpUtils.MOBETYPE, 0));
        for (int page : new int[]{0, 1}) {
            assertFalse(tab(page).getLayoutManager() instanceof GridLayoutManager);
            assertEquals(1, tab(page).getChildViewHolder(tab(page).getChildAt(0)).getItemViewType());
        }

        Thread.sleep(600); // avoidFastClick reads the wall clock: a second img1 click within 600 ms is dropped
        home.findViewById(R.id.img1).performClick();
        popupRow(R.id.linearPop4).performClick();
        // linearPop4 in the same popup starts CheckActivity.
        assertEquals(CheckActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // a row that showed a cover, bound again to a group without one, drops the old cover
        RecyclerView albums = tab(0);
        RecyclerView.ViewHolder x = albums.getChildViewHolder(row(albums, R.id.tvHome1, "X"));
        ImageView cover = x.itemView.findViewById(R.id.ivHome1);
        assertNotNull(((BitmapDrawable) cover.getDrawable()).getBitmap());
        // Rebinds X's holder at Y's position to check that a recycled row's cover is cleared.
        albums.getAdapter().bindViewHolder(x, albums.getChildAdapterPosition(row(albums, R.id.tvHome1, "Y")));
        assertNull(((BitmapDrawable) cover.getDrawable()).getBitmap());
    }

    /** Opens the "more" menu of an album group and clicks one of its rows. */
    private void more(String album, int item) {
        // Opens the album row's more menu and clicks the row given by item.
        row(tab(0), R.id.tvHome1, album).findViewById(R.id.ivHomeMore).performClick();
        popupRow(item).performClick();
    }

    @Test
    public void groupMenuPlaysQueuesAndDeletes() throws Exception {
        more("X", R.id.linearPop1);
        // linearPop1 plays the group from its first track, t1.
        assertEquals(lib.get(0), player.getCurrentTrack());
        assertTrue(runUntil(player::isPlaying));
        more("X", R.id.linearPop2);
        assertEquals(lib.get(1), player.getCurrentTrack());
        more("Y", R.id.linearPop2);
        // After X's second item t2 is current; Y's second item leaves the player list as X's two
        // tracks.
        assertEquals(lib.subList(0, 2), player.getList());

        more("X", R.id.linearPop3);
        assertEquals("添加到播放列表", ShadowToast.getTextOfLatestToast());
        // linearPop3 saves X's tracks under "listlb", and linearPop4 saves them under "listdl".
        assertEquals(lib.subList(0, 2), SpUtils.getInstance().getList("listlb"));
        more("X", R.id.linearPop4);
        assertEquals("添加到播放队列", ShadowToast.getTextOfLatestToast());
        assertEquals(lib.subList(0, 2), SpUtils.getInstance().getList("listdl"));

        assertTrue(runUntil(player::isPlaying));
        View bar = home.findViewById(R.id.audioPlayerView);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // linearPop5 hides the bar, stops playback and drops X. Doing it for Y empties the
        // library, so relyNull shows.
        more("X", R.id.linearPop5);
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(player.isPlaying());
        idle();
        assertEquals(Arrays.asList("Y"), rows(tab(0), R.id.tvHome1));
        more("Y", R.id.linearPop5);
        idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.relyNull).getVisibility());
    }

    private static RecyclerView trackList(Intent intent) {
        // setup() plus idle lets initData bind the rows before the list is returned.
        DlActivity dl = Robolectric.buildActivity(DlActivity.class, intent).setup().get();
        idle();
        return dl.findViewById(R.id.recy);
    }

    private RecyclerView queueFromDrawer() {
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.navigation_item_switch_theme, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return trackList(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void trackListShowsGroupQueueOrPlayerListAndPlaysFromARow() throws Exception {
        // Nothing is saved under "listdl" yet, so the queue page shows its empty text.
        assertEquals(View.VISIBLE, ((View) queueFromDrawer().getParent()).findViewById(R.id.tvEmpty).getVisibility());

        row(tab(0), R.id.tvHome1, "X").performClick();
        // Tapping album X starts DlActivity with that group's tracks, t1 and t2.
        RecyclerView group = trackList(shadowOf(home).getNextStartedActivity());
        assertEquals(Arrays.asList("t1", "t2"), rows(group, R.id.tvTitle));
        row(group, R.id.tvTitle, "t2").performClick();
        // The row tap goes through startPlay, so t2 becomes current.
        assertEquals(lib.get(1), player.getCurrentTrack());
        assertTrue(runUntil(player::isPlaying));

        // The queue is saved as [t3, t1]; rows() sorts, so the check does not depend on group
        // order.
        SpUtils.getInstance().putList("listdl", Arrays.asList(lib.get(2), lib.get(0)));
        RecyclerView queue = queueFromDrawer();
        assertEquals(Arrays.asList("t1", "t3"), rows(queue, R.id.tvTitle));
        row(queue, R.id.tvTitle, "t3").findViewById(R.id.ivmo).performClick();
        popupRow(R.id.linearPop1).performClick();
        // Play all from t3's menu makes t3 current.
        assertEquals(lib.get(2), player.getCurrentTrack());
        row(queue, R.id.tvTitle, "t3").findViewById(R.id.ivmo).performClick();
        popupRow(R.id.linearPop2).performClick();
        assertEquals("添加到播放列表", ShadowToast.getTextOfLatestToast());
        // Only the tapped row's track is saved, so "listlb" holds just t3.
        assertEquals(lib.subList(2, 3), SpUtils.getInstance().getList("listlb"));

        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        info.findViewById(R.id.ivDl).performClick();
        // InfoActivity's ivDl opens the same queue page with no extra.
        assertEquals(Arrays.asList("t1", "t3"), rows(trackList(shadowOf(info).getNextStartedActivity()), R.id.tvTitle));

        row(queue, R.id.tvTitle, "t3").findViewById(R.id.ivmo).performClick();
        popupRow(R.id.linearPop3).performClick();
        idle();
        // Removing t3 leaves "listdl" as [t1]; the rows and the player's list follow it.
        assertEquals(lib.subList(0, 1), SpUtils.getInstance().getList("listdl"));
        assertEquals(Arrays.asList("t1"), rows(queue, R.id.tvTitle));
        assertEquals(lib.subList(0, 1), player.getList());
        row(queue, R.id.tvTitle, "t1").findViewById(R.id.ivmo).performClick();
        popupRow(R.id.linearPop3).performClick();
        // Removing the last track empties the queue, so the empty text shows and the list hides.
        assertEquals(View.VISIBLE, ((View) queue.getParent()).findViewById(R.id.tvEmpty).getVisibility());
        assertEquals(View.GONE, queue.getVisibility());
    }
}
