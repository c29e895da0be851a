package com.zy.audio.base;

import android.os.Bundle;
import android.view.View;

import com.zy.audio.audio.AudioPlayerManager;

/**
 * Registers itself with the shared player manager in onCreate so subclasses receive playback
 * callbacks.
 */
public abstract class BasePlayerActivity extends BasicBaseActivity  implements View.OnClickListener, AudioPlayerManager.PlaybackStateListener {
    private AudioPlayerManager playerManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playerManager = AudioPlayerManager.getInstance(this);
        playerManager.addListener(this);
    }

  
}
