// Stand-in for the ad module's OutSplashAdApi (splash ads): keeps the load-end flag; shows no ad.
package com.meldelor.admodule.outmanager;

import android.app.Activity;
import android.view.ViewGroup;

import com.meldelor.admodule.outmanager.listener.IStartProgress;

public class OutSplashAdApi {

    private static final OutSplashAdApi INSTANCE = new OutSplashAdApi();

    private boolean loadEnd;

    public static OutSplashAdApi getInstance() {
        return INSTANCE;
    }

    public void resetAdFlag() {
        loadEnd = false;
    }

    public void setLoadEnd() {
        loadEnd = true;
    }

    public boolean isLoadEnd() {
        return loadEnd;
    }

    public void checkSplashAd(Activity activity, ViewGroup container, IStartProgress progress) {
    }
}
