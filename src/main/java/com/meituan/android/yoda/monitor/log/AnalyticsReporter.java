package com.meituan.android.yoda.monitor.log;

import com.dianping.codelog.CodeLog;

/**
 * Logs a verification screen's failure, under the screen's class, to the code log.
 */
public class AnalyticsReporter {
    private static final AnalyticsReporter INSTANCE = new AnalyticsReporter();

    public static AnalyticsReporter getInstance() {
        return INSTANCE;
    }

    public void report(String message, Object source, String detail) {
        CodeLog.error(source.getClass(), message + ": " + detail);
    }
}
