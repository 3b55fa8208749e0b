/*
 * Writes to Logcat only when the app is debuggable; before CodeLog.init the context is null, so
 * nothing is written.
 */
package com.dianping.codelog.config;

import android.util.Log;

import com.dianping.codelog.CodeLog;

public class AndroidLogWriter {

    public static void info(String tag, String content){
        if(!DebuggableChecker.isDebuggable(CodeLog.getContext())){
            return;
        }
        Log.i(tag, content);
    }

    public static void error(String tag, String content){
        if(!DebuggableChecker.isDebuggable(CodeLog.getContext())){
            return;
        }
        Log.e(tag, content);
    }
}
