/*
 * Tests the settings screen's switches, each saved as an int in SpUtils and shown by its icon's
 * background drawable, together with Bluetooth auto-play. Auto-play depends on BLUETOOTH_CONNECT.
 * When the permission is denied the switch asks for it first; when it is granted, turning the
 * switch on lets an ACL-connected broadcast start the shared player. tearDown releases the
 * process-wide player after each test. The last test checks that auto-play still works after the
 * settings screen is destroyed and home is resumed.
 */
package com.zy.audio;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.zy.audio.audio.AudioPlayerManager;
import com.zy.audio.page.HomeActivity;
import com.zy.audio.page.SettActivity;
import com.zy.audio.utils.SpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, and Bluetooth auto-play through the receiver the settings register. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static final String BT = Manifest.permission.BLUETOOTH_CONNECT;
    /**
     * The same application object the activities run in, so permission grants and broadcasts made
     * here reach them.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TestSupport.releasePlayer();
    }

    private static int icon(SettActivity s, int id) {
        // A switch's state is read from its view's background resource id, for example icon_open
        // or icon_close.
        return shadowOf(s.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static void click(SettActivity s, int id) {
        s.findViewById(id).performClick();
        // Idles the main looper so that any work posted by the click has run before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchesSaveBluetoothAsksFirstIcpOpensLink() {
        shadowOf(app).denyPermissions(BT);
        SettActivity s = MyListsTest.fromDrawer(R.id.navigation_item_se, SettActivity.class);
        assertEquals(R.drawable.icon_open, icon(s, R.id.iv1));
        // iv1 starts in the on state. Clicking it and rely2 stores sxType 0 and bcType 1, which
        // turns iv1 to the close icon and iv2 to the open icon.
        click(s, R.id.iv1);
        click(s, R.id.rely2);
        assertEquals(0, SpUtils.getInstance().getInt("sxType", 1));
        assertEquals(1, SpUtils.getInstance().getInt("bcType", 0));
        assertEquals(R.drawable.icon_close, icon(s, R.id.iv1));
        assertEquals(R.drawable.icon_open, icon(s, R.id.iv2));

        // With BLUETOOTH_CONNECT denied, the auto-play switch shows the permission layer and asks
        // for the permission instead of switching. A denial with request code 11111 hides the
        // layer and shows the settings hint as a toast.
        click(s, R.id.iv3);
        View layer = s.findViewById(R.id.layer_permission);
        assertEquals(View.VISIBLE, layer.getVisibility());
        assertEquals(BT, shadowOf(s).getLastRequestedPermission().requestedPermissions[0]);
        s.onRequestPermissionsResult(11111, new String[]{BT}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.GONE, layer.getVisibility());
        assertEquals("请到设置里面开启权限", ShadowToast.getTextOfLatestToast());

        // The ICP button opens the public filing site through ACTION_VIEW.
        click(s, R.id.btn_icp);
        Intent web = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://beian.miit.gov.cn", web.getDataString());
    }

    @Test
    public void connectPlaysWithAutoPlayOnAndPausesWithItOff() throws Exception {
        shadowOf(app).grantPermissions(BT);
        AudioPlayerManager player = AudioPlayerManager.getInstance(app);
        // A 60 s track is loaded at index 0. It must not be playing before the broadcast arrives.
        player.play(Arrays.asList(TestSupport.track(
                TestSupport.writeWav("Music", "a.wav", 60), "a", "x", "l", "g", 60000)), 0);
        SettActivity s = MyListsTest.fromDrawer(R.id.navigation_item_se, SettActivity.class);
        // A connect broadcast carrying a shadow device. It is sent through the application, so it
        // reaches whichever receiver is registered.
        Intent connect = new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, ShadowBluetoothDevice.newInstance("00:11:22:33:44:55"));

        // With the permission granted, iv3 turns auto-play on at once, stored as lyType 1.
        click(s, R.id.iv3);
        assertEquals(1, SpUtils.getInstance().getInt("lyType", 0));
        assertFalse(player.isPlaying());
        app.sendBroadcast(connect);
        assertTrue(TestSupport.runUntil(player::isPlaying));

        // rely3 turns auto-play off again (lyType 0), and the same broadcast now pauses the track
        // that is playing.
        click(s, R.id.rely3);
        assertEquals(0, SpUtils.getInstance().getInt("lyType", 1));
        app.sendBroadcast(connect);
        assertTrue(TestSupport.runUntil(() -> !player.isPlaying()));
    }

    @Test
    public void homeKeepsAutoPlayAfterLeavingSettings() throws Exception {
        shadowOf(app).grantPermissions(BT);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        AudioPlayerManager player = AudioPlayerManager.getInstance(app);
        player.play(Arrays.asList(TestSupport.track(
                TestSupport.writeWav("Music", "a.wav", 60), "a", "x", "l", "g", 60000)), 0);
        // Home is stopped before settings opens, and settings is destroyed before home resumes.
        // The receiver therefore has to outlive the screen that turned auto-play on.
        home.pause().stop();
        ActivityController<SettActivity> settings = Robolectric.buildActivity(SettActivity.class).setup();
        click(settings.get(), R.id.iv3);
        settings.pause().stop().destroy();
        home.restart().resume();

        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")));
        assertTrue(TestSupport.runUntil(player::isPlaying));
    }
}
