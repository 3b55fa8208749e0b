/*
 * Wraps android.util.Log so debug, warning and error messages are emitted only while
 * VideoViewManager.debugEnabled is true; the flag is read on every call.
 */
package com.dianping.videoview.util;

import android.util.Log;

import com.dianping.videoview.manager.VideoViewManager;

public class VideoLogger {
    private static String TAG = "imagemanager";

    public static void d(String tag, String msg) {
        if (VideoViewManager.debugEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (VideoViewManager.debugEnabled) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (VideoViewManager.debugEnabled) {
            Log.w(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (VideoViewManager.debugEnabled) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (VideoViewManager.debugEnabled) {
            Log.e(tag, msg, tr);
        }
    }

    /**
     * The single-argument form logs under the fixed class tag instead of a caller-supplied one.
     */
    public static void e(String msg) {
        if (VideoViewManager.debugEnabled) {
            Log.e(TAG, msg);
        }
    }
}
