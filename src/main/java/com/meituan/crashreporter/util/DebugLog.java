/*
 * Writes debug log lines only while CrashReporter.enabled is true.
 */
package com.meituan.crashreporter.util;

import android.util.Log;

import com.meituan.crashreporter.CrashReporter;

public class DebugLog {
    public static void d(String tag, Object... args) {
        if (CrashReporter.enabled) {
            Log.d(tag, formatArgs(args));
        }
    }

    /**
     * Appends each argument, or "null", followed by a space, so ("a", null, 3) becomes "a null 3 "
     * with a trailing space.
     */
    private static String formatArgs(Object... args) {
        StringBuilder sb = new StringBuilder();
        for (Object o : args) {
            if (o != null) {
                sb.append(o);
            } else {
                sb.append("null");
            }

            sb.append(" ");
        }
        return sb.toString();
    }
}
