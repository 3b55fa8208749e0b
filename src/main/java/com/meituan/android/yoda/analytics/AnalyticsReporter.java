package com.meituan.android.yoda.analytics;

import com.meituan.android.common.statistics.Statistics;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports a verification screen's event (its bid, cid, request code and type) to the app's
 * statistics.
 */
public class AnalyticsReporter {
    private final Map<String, Object> event;

    private AnalyticsReporter(Map<String, Object> event) {
        this.event = event;
    }

    /** A screen's event: the bid, the screen's cid, the request code and the verification type. */
    public static Map<String, Object> event(String bid, String cid, String requestCode, int type) {
        Map<String, Object> event = new HashMap<>();
        event.put("bid", bid);
        event.put("cid", cid);
        event.put("requestCode", requestCode);
        event.put("type", type);
        return event;
    }

    public static AnalyticsReporter with(Map<String, Object> event) {
        return new AnalyticsReporter(event);
    }

    /** Reports a screen's failure to read the server's data. */
    public static class ReportHelperInstance {
        private static final ReportHelperInstance INSTANCE = new ReportHelperInstance();

        public static ReportHelperInstance getInstance() {
            return INSTANCE;
        }

        public void reportError(String message, Object source, String detail) {
            com.meituan.android.yoda.monitor.log.AnalyticsReporter.getInstance().report(message, source, detail);
        }
    }

    public void report() {
        try {
            Statistics.mmpToNative(new JSONObject(event).put("channel", "yoda"));
        } catch (Exception ignore) {
        }
    }
}
