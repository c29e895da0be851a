/*
 * Reacts to a Bluetooth device linking at the ACL level by starting or pausing the shared audio
 * player, depending on a stored preference. Any other broadcast action, or one without a device
 * extra, does nothing.
 */
package com.zy.audio.aa;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zy.audio.audio.AudioPlayerManager;
import com.zy.audio.utils.SpUtils;

public class BluetoothReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        AudioPlayerManager audioPlayerManager = AudioPlayerManager.getInstance(context);
        if (action != null && device != null) {
            switch (action) {
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    // 蓝牙设备已连接
                    if (SpUtils.getInstance().getInt("lyType", 0)==1){
                        if (audioPlayerManager != null) {
                            if (!audioPlayerManager.isPlaying()) {

                                // togglePlayback is called only when nothing is playing, so here
                                // it acts as a start.
                                audioPlayerManager.togglePlayback();
                            }
                        }
                    }else {
                        if (audioPlayerManager != null) {
                            if (audioPlayerManager.isPlaying()) {

                                audioPlayerManager.pause();
                            }
                        }
                    }
                    break;
            }
        }    }
}
