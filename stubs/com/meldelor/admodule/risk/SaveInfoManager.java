// Stand-in for the ad module's SaveInfoManager: the consent flag (persisted) and the main-exists flag.
package com.meldelor.admodule.risk;

import com.meldelor.admodule.oututils.SPUtils;

public class SaveInfoManager {

    private static final String KEY_AGREE_POLICY = "agree_policy";

    private static boolean mainExist;

    public static boolean isAgreePolicy() {
        return SPUtils.getInstance().getBoolean(KEY_AGREE_POLICY, false);
    }

    public static void doAgreePolicy() {
        SPUtils.getInstance().put(KEY_AGREE_POLICY, true);
    }

    public static void setMainExist(boolean exist) {
        mainExist = exist;
    }
}
