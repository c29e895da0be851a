// Stand-in for the ad module's IAdListener: told when the ad SDK init has finished.
package com.meldelor.admodule;

public interface IAdListener {
    void initComplete(boolean isFirst, boolean success);
}
