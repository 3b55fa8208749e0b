package com.meituan.android.paybase.log;

import android.util.Log;

/**
 * The payment screens' log: their events and lifecycle steps, by the screen's class name.
 */
public final class PayLogger {
    private static final String TAG = "PayLogger";

    private PayLogger() {
    }

    public static void logEvent(String tag, String event) {
        Log.i(TAG, tag + " " + event);
    }

    public static void logLifecycle(String tag, String step) {
        Log.d(TAG, tag + " " + step);
    }

    /** The screen the user sees now. */
    public static void logResume(String tag) {
        Log.i(TAG, "current page " + tag);
    }
}
