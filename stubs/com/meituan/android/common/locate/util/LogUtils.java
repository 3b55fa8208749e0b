/*
 * Stand-in for the locate SDK (an outside library that no registry serves).
 */
package com.meituan.android.common.locate.util;

import android.util.Log;

public class LogUtils {
    public static void d(String message) {
        Log.d("locate", message);
    }
}
