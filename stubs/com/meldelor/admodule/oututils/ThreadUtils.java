// Stand-in for the ad module's ThreadUtils: runs a task later on the main looper.
package com.meldelor.admodule.oututils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

    public static void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
