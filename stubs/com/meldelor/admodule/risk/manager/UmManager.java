// Stand-in for the ad module's UmManager (analytics init): does nothing.
package com.meldelor.admodule.risk.manager;

public class UmManager {

    public static void init() {
    }
}
