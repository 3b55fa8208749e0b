/*
 * Opens the web container screen on a link passed as its "url" extra, either plainly or for a
 * result.
 */
package com.meituan.android.paybase.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sankuai.meituan.android.knb.base.BaseKNBWebViewActivity;

/**
 * The payment library's web page screen: the web container's screen opened on a link.
 */
public class WebViewActivity extends BaseKNBWebViewActivity {

    private static Intent intent(Context context, String link) {
        return new Intent(context, WebViewActivity.class).putExtra("url", link);
    }

    public static void open(Context context, String link) {
        Intent intent = intent(context, link);
        // A context that is not an activity may start a screen only in a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openForResult(Activity activity, String link, int requestCode) {
        activity.startActivityForResult(intent(activity, link), requestCode);
    }
}
