/*
 * Thin wrappers over android.util.Log at info, debug, warn and error level, with the fixed tag
 * "MMP" when no tag is passed. String.valueOf turns a null message into the text "null".
 */
package com.meituan.mmp.lib.log;

import android.util.Log;

/**
 * The runtime's log, under the tag "MMP" where a caller gives none.
 */
public class Logger {
    private static final String TAG = "MMP";

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
