// Stand-in for the ad module's IStartProgress: lets the splash ad control the loading bar.
package com.meldelor.admodule.outmanager.listener;

public interface IStartProgress {
    void cancelLoadingProgress();

    void pauseLoadingProgress();

    void resumeLoadingProgress();
}
