// Stand-in for the ad module's ReasonUtils: never the GMore ad source.
package com.meldelor.admodule.risk.utils;

public class ReasonUtils {

    public static boolean isGMore() {
        return false;
    }
}
