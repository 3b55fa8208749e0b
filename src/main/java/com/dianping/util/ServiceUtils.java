package com.dianping.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class ServiceUtils {
    /**
     * From Android O a service started from the background must be a foreground service; the
     * service then calls ForegroundHelper.startForeground in its onCreate.
     */
    public static void startService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
