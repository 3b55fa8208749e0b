/*
 * Reads version and activity names for reports without throwing.
 */
package com.meituan.crashreporter.util;

import android.app.Activity;
import android.content.Context;

import com.meituan.crashreporter.ClassProvider;

public class AppInfo {

    /**
     * Any Throwable during the package lookup is swallowed and the empty string is returned.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 16384)
                    .versionName;
        } catch (Throwable ignored) {
        }
        return versionName;
    }

    public static String getActivityName(Activity activity) {
        return getActivityName(activity, "");
    }

    /**
     * Resolution order: a null activity gives defaultName, a ClassProvider with a non-null target
     * class gives that class's name, and anything else gives its runtime class name; the
     * one-argument form uses an empty default.
     */
    public static String getActivityName(Activity activity, String defaultName) {
        if (activity == null) {
            return defaultName;
        }
        if (activity instanceof ClassProvider) {
            Class targetClass = ((ClassProvider) activity).getTargetClass();
            if (targetClass != null) {
                return targetClass.getName();
            }
        }

        return activity.getClass().getName();
    }


}
