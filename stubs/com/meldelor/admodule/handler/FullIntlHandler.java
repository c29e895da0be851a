// Stand-in for the ad module's FullIntlHandler: no full-screen ad is ever open, so nothing to close.
package com.meldelor.admodule.handler;

public class FullIntlHandler {

    public static void closeAd() {
    }
}
