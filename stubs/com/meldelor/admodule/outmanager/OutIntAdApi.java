// Stand-in for the ad module's OutIntAdApi (interstitial ads): never shows an ad and answers at once.
package com.meldelor.admodule.outmanager;

import android.app.Activity;

import com.meldelor.admodule.IShowListener;

public class OutIntAdApi {

    public static void showSingleIntAd(Activity activity, String scene) {
    }

    public static void showSingleIntAd(Activity activity, String scene, IShowListener listener) {
        listener.onFinalEnd(false);
    }

    public static void showTwoIntAd(Activity activity, String scene) {
    }

    public static void showTwoIntAd(Activity activity, String scene, IShowListener listener) {
        listener.onFinalEnd(false);
    }

    public static void clearFlag() {
    }
}
