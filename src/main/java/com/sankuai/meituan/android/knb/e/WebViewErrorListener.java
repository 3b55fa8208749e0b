package com.sankuai.meituan.android.knb.e;

/**
 * Hears the web container fail to make its web view.
 */
public interface WebViewErrorListener {
    void onError(Throwable throwable);
}
