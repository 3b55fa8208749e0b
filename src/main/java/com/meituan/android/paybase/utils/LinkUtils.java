package com.meituan.android.paybase.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.paybase.webview.WebViewActivity;

public final class LinkUtils {

    private LinkUtils() {
    }

    public static void openLink(Context context, String link) {
        // Defaults navEnable to true.
        openLink(context, link, true);
    }

    public static void openLink(Context context, String link, boolean navEnable) {
        if (context == null || TextUtils.isEmpty(link)) {
            return;
        }
        if (!link.startsWith("http://") && !link.startsWith("https://")) {
            NativeRouter.open(context, link, navEnable);
        } else {
            WebViewActivity.open(context, link);
        }
    }

    public static void openLinkForResult(Activity activity, String link, int requestCode) {
        if (activity == null || TextUtils.isEmpty(link)) {
            return;
        }
        if (!link.startsWith("http://") && !link.startsWith("https://")) {
            NativeRouter.openForResult(activity, link, requestCode);
        } else {
            WebViewActivity.openForResult(activity, link, requestCode);
        }
    }

}
