package com.meituan.mmp.lib.web;

/**
 * How a runtime web view is set up: the user agent it sends.
 */
public class WebViewConfig {
    public final String userAgent;

    public WebViewConfig(String userAgent) {
        this.userAgent = userAgent;
    }
}
