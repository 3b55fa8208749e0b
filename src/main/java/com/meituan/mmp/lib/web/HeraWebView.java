package com.meituan.mmp.lib.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.meituan.mmp.lib.config.AppConfig;

/**
 * A web view of the runtime, set up for a package: scripts on, local files readable, the
 * configured user agent.
 */
public class HeraWebView extends WebView {
    @SuppressLint("SetJavaScriptEnabled")
    public HeraWebView(Context context, AppConfig appConfig, WebViewConfig config) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        if (config != null && config.userAgent != null) {
            settings.setUserAgentString(config.userAgent);
        }
    }
}
