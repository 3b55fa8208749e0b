/*
 * Abstraction over a page's web view, covering URL loading, lifecycle forwarding, JavaScript
 * evaluation and bridging, and visibility.
 */
package com.meituan.mmp.lib.page.view;

import android.view.View;
import android.webkit.ValueCallback;

public interface PageWebView2 {
    View getWebView();

    void loadUrl(String url);

    void onResume();

    void onPause();

    void onDestroy();

    void evaluateJavascript(String script, ValueCallback<String> resultCallback);

    void addJavascriptInterface(Object object, String name);

    void setVisibility(int visibility);

    String getUrl();
}
