// Stand-in for the ad module's IOutRewardCallback: told when a reward ad attempt is over.
package com.meldelor.admodule.outmanager.listener;

public interface IOutRewardCallback {
    void onRewardEnd();
}
