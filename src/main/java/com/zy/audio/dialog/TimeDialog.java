/*
 * Offers five sleep-timer rows. Tapping row i stores i under TIMETYPE, ends any running countdown,
 * starts a new one of MINUTES[i] minutes unless i is 0, and closes the dialog. When the
 * ScheduleTimer callback reports 0, the shared player pauses if it is playing, TIMETYPE returns to
 * 0, the timer ends, and the listener gets the chosen length in milliseconds. show highlights the
 * stored row.
 */
package com.zy.audio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zy.audio.R;
import com.zy.audio.ScheduleTimer;
import com.zy.audio.audio.AudioPlayerManager;
import com.zy.audio.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Sleep timer: the chosen row index is kept under SpUtils.TIMETYPE (0 is off); at zero the player
 * pauses.
 */
public class TimeDialog extends Dialog {
    /**
     * Index i matches row tvTime0 to tvTime4; index 0 means no timer.
     */
    private static final int[] MINUTES = {0, 15, 30, 60, 90};
    private final Context context;
    private final OnTimeFilishListener listener;
    private final List<TextView> textViews = new ArrayList<>();
    private final ScheduleTimer scheduleTimer;
    /**
     * Set only by choose for a non-zero row. Row 2 gives 30 × 60 × 1000 = 1,800,000, which
     * onFilish later receives.
     */
    private int millisecond;

    public TimeDialog(Context context, OnTimeFilishListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_time);
        textViews.add(findViewById(R.id.tvTime0));
        textViews.add(findViewById(R.id.tvTime1));
        textViews.add(findViewById(R.id.tvTime2));
        textViews.add(findViewById(R.id.tvTime3));
        textViews.add(findViewById(R.id.tvTime4));
        for (int i = 0; i < textViews.size(); i++) {
            // Copies i into an effectively final local so each click lambda captures its own row
            // index.
            int type = i;
            textViews.get(i).setOnClickListener(v -> choose(type));
        }
        scheduleTimer = new ScheduleTimer(context, ScheduleTimer.MODE_DECREASE);
        scheduleTimer.setOnTimeCountListener((time, tag) -> {
            // Only the zero tick acts; every earlier countdown tick is ignored.
            if (time == 0) {
                AudioPlayerManager playerManager = AudioPlayerManager.getInstance(this.context);
                if (playerManager.isPlaying()) {
                    // togglePlayback is used as a pause. The isPlaying guard stops it from
                    // starting a player that is already paused.
                    playerManager.togglePlayback();
                }
                // The stored row resets to 0, so the next show highlights the off row rather than
                // an expired timer.
                SpUtils.getInstance().putInt(SpUtils.TIMETYPE, 0);
                scheduleTimer.endTime();
                if (this.listener != null) {
                    this.listener.onFilish(millisecond);
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Defaults to row 0 when nothing is saved. Every row is recoloured, so a previously
        // highlighted row loses its colour.
        int type = SpUtils.getInstance().getInt(SpUtils.TIMETYPE, 0);
        for (int i = 0; i < textViews.size(); i++) {
            textViews.get(i).setTextColor(ContextCompat.getColor(context,
                    i == type ? R.color.color_ff5760 : R.color.color_ffffff));
        }
    }

    private void choose(int type) {
        SpUtils.getInstance().putInt(SpUtils.TIMETYPE, type);
        // A running countdown would ignore a new start, so it is always ended first.
        scheduleTimer.endTime();
        if (type != 0) {
            millisecond = MINUTES[type] * 60 * 1000;
            // The countdown is started in seconds: row 3 gives 60 × 60 = 3600, and millisecond
            // becomes 3,600,000.
            scheduleTimer.startTime(MINUTES[type] * 60);
        }
        dismiss();
    }

    public interface OnTimeFilishListener {
        void onFilish(int millisecond);
    }
}
