package com.sankuai.meituan.android.knb.monitor;

import android.util.Log;

import java.util.Map;

/** The web container's metrics; the app has no metrics service for them, so they go to the log. */
public final class MetricsReporter {
    private MetricsReporter() {
    }

    public static void report(String key, Map<String, Object> tags, long value) {
        Log.i("knb_metrics", key + " " + tags + " " + value);
    }

    public static void reportElapsed(String key, long elapsed) {
        Log.i("knb_metrics", key + " " + elapsed + " ms");
    }
}
