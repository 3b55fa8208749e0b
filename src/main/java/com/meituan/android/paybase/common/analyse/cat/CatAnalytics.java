package com.meituan.android.paybase.common.analyse.cat;

import android.util.Log;

/**
 * Stand-in for the monitoring service the payment library reports its commands to, an outside
 * service: each command and its code is written to the log and sent nowhere.
 */
public class CatAnalytics {

    public static void reportCommand(String command, int code) {
        Log.d("PayCat", command + " " + code);
    }
}
