// Stand-in for the ad module's IShowListener: told when an ad attempt is over and whether an ad showed.
package com.meldelor.admodule;

public interface IShowListener {
    void onFinalEnd(boolean success);
}
