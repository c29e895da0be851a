/*
 * A one-second ticker that counts up or down on a background executor and hands each value to a
 * listener through a Handler. The handler runs on the thread whose Looper was current when the
 * timer was built. startTime schedules the task only when none is running, and endTime shuts it
 * down so it can be started again. mCount is shared between the executor thread and the caller.
 * When a delivered value drops below zero, the timer stops instead of reporting it.
 */
package com.zy.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ScheduleTimer {
    public static final int MODE_INCREASE = 1;  // 增长方式
    public static final int MODE_DECREASE = 2;  // 降低方式


    private Context context;
    private int mode;

    /**
     * The value sent on the next tick. endTime does not reset it, so start() resumes from where
     * the timer stopped.
     */
    private int mCount = 0;
    /**
     * Only startTime(int, String) sets this. Each tick passes it back to the listener.
     */
    private String tag = "";

    private MyHandler handler;
    private ExecutorService executorService;
    private OnTimeCountListener mListener;

    public ScheduleTimer(Context context, int mode) {
        this.context = context;
        this.mode = mode;

        handler = new MyHandler(context);
    }

    public void setOnTimeCountListener(OnTimeCountListener listener) {
        this.mListener = listener;
    }

    public void start() {
        startTime(mCount);
    }

    public void startTime(int time) {
        // While a schedule is running, the call is ignored, including its new start value.
        if (executorService == null) {
            mCount = time;

            executorService = new ScheduledThreadPoolExecutor(2);
            ((ScheduledThreadPoolExecutor) executorService).scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    Message msg = Message.obtain();
                    // The value is sent before it changes. For example, startTime(3) in decrease
                    // mode delivers 3, 2, 1 and 0, then -1 makes the handler call endTime. Any
                    // mode other than MODE_INCREASE counts down.
                    msg.arg1 = mCount;
                    handler.sendMessage(msg);
                    if (mode == MODE_INCREASE) {
                        ++mCount;
                    } else {
                        --mCount;
                    }
                }
            }, 1, 1, TimeUnit.SECONDS);
        }
    }

    /**
     * Same as startTime(int) but also stores the tag. The one-argument form keeps whatever tag was
     * set earlier.
     */
    public void startTime(int time, String tag) {
        if (executorService == null) {
            this.tag = tag;
            mCount = time;

            executorService = new ScheduledThreadPoolExecutor(2);
            ((ScheduledThreadPoolExecutor) executorService).scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    Message msg = Message.obtain();
                    msg.arg1 = mCount;
                    handler.sendMessage(msg);
                    if (mode == MODE_INCREASE) {
                        ++mCount;
                    } else {
                        --mCount;
                    }
                }
            }, 1, 1, TimeUnit.SECONDS);
        }
    }

    public class MyHandler extends Handler {
        /**
         * Holding the context weakly lets it be collected. After that, ticks are dropped, but the
         * executor keeps running until endTime.
         */
        private WeakReference<Context> reference;

        public MyHandler(Context context) {
            reference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (reference.get() != null) {
                int time = msg.arg1;
                // Without a listener, ticks are dropped and a negative value does not stop the
                // timer.
                if (mListener != null) {
                    if (time < 0) {
                        endTime();
                    } else {
                        mListener.onTimeCount(time, tag);
                    }
                }
            }
        }
    }

    /**
     * Shutting down stops further periodic runs, and nulling the field lets startTime schedule
     * again. Messages already queued may still reach the handler.
     */
    public void endTime() {
        if (executorService != null) {
            executorService.shutdown();
            executorService = null;
        }
    }

    public interface OnTimeCountListener {
        void onTimeCount(int time, String tag);
    }
}
