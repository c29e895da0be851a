// Stand-in for the ad module's OutCommProcessor: the first-entry flag and an empty ssid.
package com.meldelor.admodule.outmanager;

public class OutCommProcessor {

    private static boolean firstEnterApp = true;

    public static boolean isFirstEnterApp() {
        return firstEnterApp;
    }

    public static void resetFirstEnterApp() {
        firstEnterApp = false;
    }

    public static String getSsid() {
        return "";
    }
}
