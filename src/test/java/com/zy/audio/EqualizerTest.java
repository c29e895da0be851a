/*
 * Runs one Robolectric test that opens the equalizer from the drawer and switches it on. It picks
 * preset and reverb rows from popups and moves the band, bass, virtualizer and volume bars. The
 * player's effect objects, read by reflection, are checked against those values. After the player
 * is released, the test checks that the same values are applied again and that the page shows the
 * saved choices.
 */
package com.zy.audio;

import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.EnvironmentalReverb;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.RecyclerView;

import com.zy.audio.audio.AudioPlayerManager;
import com.zy.audio.page.EqualizerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

/** The equalizer, saved while switched on, shown again and applied by the next player. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EqualizerTest.VolumePanel.class)
public class EqualizerTest {

    /** The phone's audio service: keeps the flags of the last volume adjustment. */
    @Implements(AudioManager.class)
    public static class VolumePanel extends ShadowAudioManager {
        /**
         * Static and shared by every test in the class; it holds the flags of the most recent
         * adjustment.
         */
        static int flags;

        @Implementation
        protected void adjustStreamVolume(int stream, int direction, int f) {
            // Records the flags in place of changing any volume.
            flags = f;
        }
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.releasePlayer();
    }

    private static <T> T effect(String name) {
        // Reads a private field of the player singleton by name, so the names used here must match
        // AudioPlayerManager's fields.
        return getField(AudioPlayerManager.getInstance(RuntimeEnvironment.getApplication()), name);
    }

    private static void pick(EqualizerActivity eq, int anchor, int row) {
        eq.findViewById(anchor).performClick();
        // Idles so the popup is showing. Only laid-out rows are RecyclerView children, so row must
        // index a visible row.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.recy)).getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Band levels are Equalizer millibels, strengths are on the 0 to 1000 effect scale, and volume
     * is ExoPlayer's 0 to 1 gain.
     */
    private static void checkPlayer(int level1, int level3, int bass, int virt, float volume) {
        Equalizer equalizer = effect("equalizer");
        assertEquals(level1, equalizer.getBandLevel((short) 0));
        assertEquals(level3, equalizer.getBandLevel((short) 2));
        assertEquals(bass, ((BassBoost) effect("bassBoost")).getRoundedStrength());
        assertEquals(virt, ((Virtualizer) effect("virtualizer")).getRoundedStrength());
        assertEquals(volume, ((ExoPlayer) effect("exoPlayer")).getVolume(), 0.001f);
    }

    @Test
    public void savedWhileOnShownAgainAndAppliedByTheNextPlayer() throws Exception {
        EqualizerActivity eq = MyListsTest.fromDrawer(R.id.navigation_item_jhq, EqualizerActivity.class);
        eq.findViewById(R.id.ivOpenType).performClick();
        // switched on with no band moved yet: the next page and the next player stay flat
        TestSupport.releasePlayer();
        eq = MyListsTest.fromDrawer(R.id.navigation_item_jhq, EqualizerActivity.class);
        // Progress 15 is flat. The later numbers imply 100 millibels per step, so 20 gives (20 −
        // 15) × 100 = 500 and 24 gives 900.
        assertEquals(15, eq.<SeekBar>findViewById(R.id.sb_band1).getProgress());
        checkPlayer(0, 0, 0, 0, 1f);
        // The preset is picked first and band 1 moved after it, so the manual 500 wins for band 1
        // while band 3 keeps the preset's 900.
        pick(eq, R.id.relyFg, 5);
        eq.<SeekBar>findViewById(R.id.sb_band1).setProgress(20);
        pick(eq, R.id.relyHx, 1);
        eq.<SeekBar>findViewById(R.id.sb_bass).setProgress(800);
        eq.<SeekBar>findViewById(R.id.sb_virtualizer).setProgress(600);
        // Progress 40 becomes player volume 0.4, i.e. progress / 100.
        eq.<SeekBar>findViewById(R.id.sb_volume).setProgress(40);
        eq.findViewById(R.id.ivyl).performClick();
        checkPlayer(500, 900, 800, 600, 0.4f);
        assertEquals(AudioManager.FLAG_SHOW_UI, VolumePanel.flags);

        TestSupport.releasePlayer();
        // Re-reading the fields after release shows the player now in place applies the saved
        // levels.
        checkPlayer(500, 900, 800, 600, 0.4f);
        // The reverb effect sits inside the reverb manager's own private field.
        EnvironmentalReverb reverb = getField(effect("reverbManager"), "mEnvironmentalReverb");
        assertEquals(300, reverb.getDecayTime());
        assertTrue(reverb.getDecayHFRatio() >= 100); // the effect's range is 100 to 2000
        assertTrue(reverb.getEnabled());
        eq = MyListsTest.fromDrawer(R.id.navigation_item_jhq, EqualizerActivity.class);
        // The open icon shows the switched-on state was saved along with the values.
        assertEquals(R.drawable.icon_open, shadowOf(eq.findViewById(R.id.ivOpenType).getBackground()).getCreatedFromResId());
        assertEquals("重金属", eq.<TextView>findViewById(R.id.tvFg).getText().toString());
        assertEquals("小型房间", eq.<TextView>findViewById(R.id.tvHxTx).getText().toString());
        assertEquals(20, eq.<SeekBar>findViewById(R.id.sb_band1).getProgress());
        assertEquals(24, eq.<SeekBar>findViewById(R.id.sb_band3).getProgress());
        assertEquals(40, eq.<SeekBar>findViewById(R.id.sb_volume).getProgress());
    }
}
