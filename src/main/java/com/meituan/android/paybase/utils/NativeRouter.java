/*
 * Starts this app's own screen for a link, plainly or for a result, by a view intent limited to
 * the app's package; a link that no screen handles is logged and dropped.
 */
package com.meituan.android.paybase.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Opens an app link (not a web address) in the screen of this app that handles it; navEnable
 * false hides that screen's navigation bar.
 */
final class NativeRouter {

    private NativeRouter() {
    }

    private static Intent intent(Context context, String link, boolean navEnable) {
        // setPackage keeps the link inside this app even when other apps declare the same scheme.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(context.getPackageName());
        if (!navEnable) {
            intent.putExtra("nb_show_nav", "0");
        }
        return intent;
    }

    static void open(Context context, String link, boolean navEnable) {
        Intent intent = intent(context, link, navEnable);
        // A context that is not an activity may start a screen only in a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("NativeRouter", "no screen for " + link);
        }
    }

    static void openForResult(Activity activity, String link, int requestCode) {
        try {
            // Screens opened for a result always keep their navigation bar.
            activity.startActivityForResult(intent(activity, link, true), requestCode);
        } catch (ActivityNotFoundException e) {
            Log.e("NativeRouter", "no screen for " + link);
        }
    }
}
