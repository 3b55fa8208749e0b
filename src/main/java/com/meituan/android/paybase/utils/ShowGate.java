/*
 * Decides whether a feature is shown: non-debuggable builds always pass, and debuggable builds
 * pass only while enabled is true.
 */
package com.meituan.android.paybase.utils;

import android.content.Context;

public final class ShowGate {

    private static boolean enabled = true;

    private ShowGate() {
    }

    public static boolean shouldShow(Context context) {
        // 仅当 isApkInDebug 且不可用时才禁用该特性，其余线上不影响
        return !SystemInfoUtils.isApkDebuggable(context) || enabled;
    }
}
