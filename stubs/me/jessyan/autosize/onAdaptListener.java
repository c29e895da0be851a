// Stand-in for AndroidAutoSize's onAdaptListener: called around a screen adaptation (the stand-in never adapts).
package me.jessyan.autosize;

import android.app.Activity;

public interface onAdaptListener {
    void onAdaptBefore(Object target, Activity activity);

    void onAdaptAfter(Object target, Activity activity);
}
