/*
 * Shows either the user agreement or the privacy policy in a WebView, picked by the Intent extra
 * "type". findViews configures the WebView through initWebViewAttribute, then forces no caching,
 * wires the close button, reports scroll position to AppStatusProcessor and loads the page.
 */
package com.zy.audio.page;

import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldelor.admodule.outstatus.AppStatusProcessor;
import com.zy.audio.R;
import com.zy.audio.base.BasicBaseActivity;

public class WebActivity extends BasicBaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void findViews() {
        ImageView ivClose = findViewById(R.id.ivClose);
        LinearLayout linearTop = findViewById(R.id.linearTop);
        TextView tvTitle = findViewById(R.id.tvTitle);
        WebView webView = findViewById(R.id.webView);

        setMarginTop(linearTop);
        // Must run before the setCacheMode call below, because it sets LOAD_DEFAULT and
        // LOAD_NO_CACHE has to override it.
        initWebViewAttribute(webView);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // getContentHeight is in CSS pixels, so it is scaled to screen pixels first: 2000
                // at scale 1.5 is 3000, and with a 1000 px view scrolled to 1960, 3000 - 2960 =
                // 40, under 50, so the bottom flag is set.
                int contentHeightPx = Math.round(webView.getContentHeight() * webView.getScale());
                if (contentHeightPx - (webView.getHeight() + webView.getScrollY()) < 50) {
                    // Both flags are only ever set to true here, never cleared.
                    AppStatusProcessor.setPrivacyScrollBottom(true);
                }
                // Any vertical scroll past 20 px counts as the user having scrolled.
                if (scrollY > 20) {
                    AppStatusProcessor.setPrivacyScroll(true);
                }
            }
        });


        // A missing extra reads as 0, so the agreement is the fallback and any other value selects
        // the policy.
        int type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            tvTitle.setText("用户协议");
            webView.loadUrl("http://policy.example/xy/user_policy.html?p=tlrplayerx");
        } else {
            tvTitle.setText("隐私政策");
            webView.loadUrl("http://policy.example/xy/privacy_policy.html?p=tlrplayerx");
        }
    }

    @Override
    protected void setListener() {

    }

    public void initWebViewAttribute(WebView webView) {
        webView.requestFocus();
        WebSettings webSettings = webView.getSettings();
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptEnabled(true); // 支持js
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setLightTouchEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadWithOverviewMode(true);

        // Version checks skip setters that do not exist on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
    }
}
