// Stand-in for the ad module's SzTrackEvents: the event names AppStatusProcessor reports.
package com.meldelor.admodule.risk.event;

public class SzTrackEvents {
    public static final String gm_init_success = "gm_init_success";
    public static final String enter_home_page = "enter_home_page";
    public static final String agree_privacy = "agree_privacy";
}
