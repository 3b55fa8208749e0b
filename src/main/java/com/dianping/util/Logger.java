package com.dianping.util;

import android.util.Log;

/**
 * The app's log front: every form goes to android.util.Log under the given tag, or "dianping"
 * when a caller gives none, and is kept in LogLines.
 */
public class Logger {
    private static final String TAG = "dianping";

    private static String line(String tag, String msg) {
        String text = String.valueOf(msg);
        LogLines.add(tag + ": " + text);
        return text;
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, line(tag, msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, line(tag, msg));
    }

    public static void log(String tag, String msg) {
        Log.v(tag, line(tag, msg));
    }

    public static void warn(String msg) {
        warn(TAG, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, line(tag, msg));
    }

    public static void error(String msg) {
        error(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, line(tag, msg));
    }
}
