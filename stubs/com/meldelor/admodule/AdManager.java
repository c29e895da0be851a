// Stand-in for the ad module's AdManager: no ad SDK, no experiment, nothing to initialise.
package com.meldelor.admodule;

import android.app.Activity;

public class AdManager {

    public static boolean isUseAdExp() {
        return false;
    }

    public static void initAdSpark(Activity activity, String channel, IAdSparkResult result) {
    }

    public static void checkInit(IAdListener listener) {
    }
}
