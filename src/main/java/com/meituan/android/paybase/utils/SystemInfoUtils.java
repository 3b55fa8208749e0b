/*
 * Reports whether the running app is debuggable by testing the debuggable bit in its application
 * flags.
 */
package com.meituan.android.paybase.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.meituan.android.paybase.common.analyse.AnalyseReporter;

public final class SystemInfoUtils {

    private SystemInfoUtils() {
    }

    public static boolean isApkDebuggable(Context context) {
        try {
            Context appContext = context.getApplicationContext();
            ApplicationInfo info = appContext.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            AnalyseReporter.trackEvent("b_an74lgy8", new AnalyseReporter.Builder()
                    .add("scene", "SystemInfoUtils_isApkDebuggable")
                    .add("message", e.getMessage()).build());
            return false;
        }
    }

}
