// Stand-in for the ad module's IAdSparkResult: receives the device id and OAID.
package com.meldelor.admodule;

public interface IAdSparkResult {
    void onDidResult(String did);

    void onOaidResult(String oaid);
}
