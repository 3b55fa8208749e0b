package com.sankuai.meituan.android.knb.e;

/**
 * Hears the web container's pages: each that finishes loading and each that fails. Both do
 * nothing here; a listener overrides those it needs.
 */
public class PageListener {
    public void onReceivedError(int errorCode, String description, String failingUrl) {
    }

    public void onPageFinished(String url) {
    }
}
