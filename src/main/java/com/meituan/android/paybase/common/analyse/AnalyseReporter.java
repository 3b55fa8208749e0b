package com.meituan.android.paybase.common.analyse;

import android.util.Log;

import com.meituan.android.common.statistics.Statistics;

import java.util.HashMap;
import java.util.Map;

/**
 * The payment library's analytics: events go to the statistics "pay" channel, method calls and
 * messages to the log.
 */
public class AnalyseReporter {
    private static final String TAG = "PayAnalyse";

    /** Builds an event's values. */
    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();

        public Builder add(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public Map<String, Object> build() {
            return values;
        }
    }

    public static void trackEvent(String bid, Map<String, Object> values) {
        Statistics.getChannel("pay").writeModelView(null, bid, values, null);
    }

    public static void logMethodCall(String tag, String method, String arguments, String result) {
        Log.d(TAG, tag + "." + method + "(" + arguments + ") " + result);
    }

    public static void logMessage(String tag, String message, Map<String, Object> values) {
        Log.d(TAG, tag + " " + message + (values == null ? "" : " " + values));
    }
}
