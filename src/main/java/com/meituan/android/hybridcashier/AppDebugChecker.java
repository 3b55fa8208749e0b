/*
 * Reports whether the running app was built debuggable by testing the debuggable flag in its
 * application info, and treats any exception as not debuggable.
 */
package com.meituan.android.hybridcashier;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class AppDebugChecker {
    public static boolean isDebuggable(Context context) {
        try {
            if ((context.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                return true;
            }
        } catch (Exception ignored) {

        }
        return false;
    }
}
