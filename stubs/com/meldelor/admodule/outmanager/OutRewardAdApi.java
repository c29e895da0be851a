// Stand-in for the ad module's OutRewardAdApi (reward ads): never shows an ad and answers at once.
package com.meldelor.admodule.outmanager;

import android.app.Activity;

import com.meldelor.admodule.outmanager.listener.IOutRewardCallback;

public class OutRewardAdApi {

    public static void showRewardAd(Activity activity, String scene, IOutRewardCallback callback) {
        callback.onRewardEnd();
    }

    public static void showHomeRewardAd(Activity activity, String scene, IOutRewardCallback callback) {
        callback.onRewardEnd();
    }
}
