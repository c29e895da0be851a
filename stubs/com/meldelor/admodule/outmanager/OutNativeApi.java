// Stand-in for the ad module's OutNativeApi (native ads): never shows an ad and answers at once.
package com.meldelor.admodule.outmanager;

import android.app.Activity;
import android.view.ViewGroup;

import com.meldelor.admodule.IShowListener;

public class OutNativeApi {

    public static void showNativeAd(Activity activity, ViewGroup container, String scene) {
    }

    public static void showNativeAd(Activity activity, ViewGroup container, String scene, IShowListener listener) {
        listener.onFinalEnd(false);
    }
}
