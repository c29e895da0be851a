/*
 * Tests the two links in the consent dialog that SplActivity shows. Each link starts WebActivity
 * with a type extra, and the type decides the page title and the policy URL that is loaded. The
 * test also covers the page's close button and the recording of a scroll on the privacy page. The
 * splash is idled for six seconds of fake time so that the dialog is showing before its text is
 * searched.
 */
package com.zy.audio;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.meldelor.admodule.outstatus.AppStatusProcessor;
import com.zy.audio.page.SplActivity;
import com.zy.audio.page.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The policy pages opened from the consent dialog's two links. */
@RunWith(RobolectricTestRunner.class)
public class PolicyPageTest {

    /**
     * Depth-first search of the view tree for the first TextView whose whole text equals the given
     * string. It returns null when there is none, so a missing link makes the caller's click throw
     * a NullPointerException.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Clicks the link, takes the intent the splash started and builds WebActivity from it. It then
     * checks the type extra, the title and the URL the WebView last loaded, and returns the page
     * for further checks.
     */
    private static WebActivity open(SplActivity spl, View dialog, String link, int type, String title, String url) {
        find(dialog, link).performClick();
        Intent intent = shadowOf(spl).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getIntExtra("type", -1));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals(title, ((TextView) web.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        return web;
    }

    @Test
    public void consentLinksOpenThePagesWhichCloseAndRecordTheScroll() {
        SplActivity spl = Robolectric.buildActivity(SplActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();

        WebActivity user = open(spl, dialog, "《用户协议》", 0, "用户协议",
                "http://policy.example/xy/user_policy.html?p=tlrplayerx");
        // The close button finishes the page itself rather than starting another screen.
        user.findViewById(R.id.ivClose).performClick();
        assertTrue(user.isFinishing());

        WebActivity privacy = open(spl, dialog, "《隐私政策》", 1, "隐私政策",
                "http://policy.example/xy/privacy_policy.html?p=tlrplayerx");
        WebView webView = privacy.findViewById(R.id.webView);
        // Scrolling to y 20 does not yet record a privacy scroll, but 21 does, so the threshold
        // lies between these two offsets.
        webView.scrollTo(0, 20);
        assertFalse(AppStatusProcessor.isPrivacyScroll());
        webView.scrollTo(0, 21);
        assertTrue(AppStatusProcessor.isPrivacyScroll());
    }
}
