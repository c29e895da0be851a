/*
 * Shows two seek bars whose progress maps to 0.5 + progress × 0.05. setData loads the saved
 * "speed" and "pitch" into the bars, and any change refreshes both labels. Reset puts both bars
 * back to 10, and Sure passes both values to the listener, then dismisses. The dialog only reads
 * the saved values and writes none.
 */
package com.zy.audio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zy.audio.R;
import com.zy.audio.utils.SpUtils;

/**
 * Speed and pitch, each 0.5 to 2.0 in steps of 0.05; progress 10 is 1.0.
 */
public class SeekDialog extends Dialog {
    private final OnSeekFilishListener listener;
    private final SeekBar sbSpeed, sbPitch;
    private final TextView tvSpeed, tvPitch;

    public SeekDialog(Activity activity, OnSeekFilishListener listener) {
        super(activity);
        this.listener = listener;
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_seek);
        sbSpeed = findViewById(R.id.sbSpeed);
        sbPitch = findViewById(R.id.sbPitch);
        tvSpeed = findViewById(R.id.tvSpeed);
        tvPitch = findViewById(R.id.tvPitch);
        // One listener serves both bars. It redraws both labels whichever bar moved.
        SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showValues();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        };
        sbSpeed.setOnSeekBarChangeListener(seekListener);
        sbPitch.setOnSeekBarChangeListener(seekListener);
        findViewById(R.id.tvReset).setOnClickListener(v -> {
            // Progress 10 gives 0.5 + 10 × 0.05 = 1.0. If a bar already sits at 10, setProgress
            // fires no change and its label stays as it is.
            sbSpeed.setProgress(10);
            sbPitch.setProgress(10);
        });
        findViewById(R.id.tvSure).setOnClickListener(v -> {
            if (this.listener != null) {
                this.listener.onSeek(getValue(sbSpeed), getValue(sbPitch));
            }
            dismiss();
        });
    }

    public void setData() {
        // This inverts getValue. A saved 1.25 gives (1.25 − 0.5) / 0.05 = 15. Math.round absorbs
        // float error such as 14.9999, and SeekBar clamps any result outside its range.
        sbSpeed.setProgress(Math.round((SpUtils.getInstance().getFloat("speed", 1.0f) - 0.5f) / 0.05f));
        sbPitch.setProgress(Math.round((SpUtils.getInstance().getFloat("pitch", 1.0f) - 0.5f) / 0.05f));
        // Called explicitly because setProgress with an unchanged value fires no
        // onProgressChanged, which would leave the labels blank on first show.
        showValues();
    }

    private float getValue(SeekBar seekBar) {
        // Progress 4 gives 0.5 + 0.2 = 0.7.
        return 0.5f + seekBar.getProgress() * 0.05f;
    }

    private void showValues() {
        // Uses two decimals in the default locale. Speed gets an "X" suffix, so 1.25 shows as
        // "1.25X".
        tvSpeed.setText(String.format("%.2fX", getValue(sbSpeed)));
        tvPitch.setText(String.format("%.2f", getValue(sbPitch)));
    }

    public interface OnSeekFilishListener {
        void onSeek(float speed, float pitch);
    }
}
