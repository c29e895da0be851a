// Stand-in for the ad module's SzRiskManager (risk control): config always ready, SDK steps allowed once consent is given, no ads counted, the rest no-ops.
package com.meldelor.admodule.risk.manager;

import android.app.Application;

import com.meldelor.admodule.risk.SaveInfoManager;

public class SzRiskManager {

    public static void init(Application app) {
    }

    public static boolean isGetPreConfig() {
        return true;
    }

    public static boolean canExecuteSdkStep() {
        return SaveInfoManager.isAgreePolicy();
    }

    public static int getHomeIntsCount() {
        return 0;
    }

    public static int getHomeRewardCount() {
        return 0;
    }

    public static void justQuerySingleRisk() {
    }

    public static void startRiskTask() {
    }

    public static void setOaidAndStartRiskTask(String oaid, int from) {
    }

    public static void checkHitApp() {
    }

    public static void reportAppLog(String event) {
    }

    public static void cancelExecuteRiskOpen() {
    }
}
