package com.meituan.android.common.statistics.utils;

import android.util.Log;

/**
 * Part of the statistics SDK stand-in: its log, written to Logcat.
 */
public class LogUtil {
    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
