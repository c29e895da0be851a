// Stand-in for Toaster's com.hjq.toast.Toaster: init keeps the app context, showShort shows a short Toast.
package com.hjq.toast;

import android.app.Application;
import android.widget.Toast;

public class Toaster {

    private static Application sApp;

    public static void init(Application application) {
        sApp = application;
    }

    /**
     * Needs the main thread here; Toaster itself may be called from any.
     */
    public static void showShort(CharSequence text) {
        Toast.makeText(sApp, text, Toast.LENGTH_SHORT).show();
    }
}
