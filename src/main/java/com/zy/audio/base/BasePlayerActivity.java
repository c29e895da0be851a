package com.zy.audio.base;

import android.os.Bundle;
import android.view.View;

import com.zy.audio.audio.AudioPlayerManager;

/**
 * Registers itself with the shared player manager from onCreate to onDestroy so subclasses receive
 * playback callbacks.
 */
public abstract class BasePlayerActivity extends BasicBaseActivity  implements View.OnClickListener, AudioPlayerManager.PlaybackStateListener {
    private AudioPlayerManager playerManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playerManager = AudioPlayerManager.getInstance(this);
        playerManager.addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playerManager.removeListener(this);
    }

  
}
