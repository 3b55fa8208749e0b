/*
 * Reports whether the app is debuggable by testing FLAG_DEBUGGABLE in its ApplicationInfo; a null
 * context counts as not debuggable.
 */
package com.dianping.codelog.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class DebuggableChecker {

    public static boolean isDebuggable(Context context){
        if(context == null){
            return false;
        }
        ApplicationInfo info = context.getApplicationInfo();
        return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
