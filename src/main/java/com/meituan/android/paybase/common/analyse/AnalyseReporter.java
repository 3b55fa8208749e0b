package com.meituan.android.paybase.common.analyse;

import android.util.Log;

import com.meituan.android.common.statistics.Statistics;

import java.util.HashMap;
import java.util.Map;

/**
 * The payment library's analytics: events go to the statistics "pay" channel, method calls,
 * messages, page actions and exceptions to the log.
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

    /** How the user met a module: seen or clicked. */
    public enum EventType {
        VIEW, CLICK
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

    /** A module event with its name and the index of the item in its list (-1 for none). */
    public static void logEvent(String bid, String name, Map<String, Object> values, EventType type, int index) {
        Map<String, Object> event = new HashMap<>();
        if (values != null) {
            event.putAll(values);
        }
        event.put("name", name);
        event.put("index", index);
        if (type == EventType.CLICK) {
            Statistics.getChannel("pay").writeModelClick(null, bid, event, null);
        } else {
            Statistics.getChannel("pay").writeModelView(null, bid, event, null);
        }
    }

    public static void logPageAction(String pageId, String action, String item, String extra) {
        logPageAction(null, pageId, action, item, extra);
    }

    /** What the user did on a page, with the page's item and extra; with a bid also an event. */
    public static void logPageAction(String bid, String pageId, String action, String item, String extra) {
        Map<String, Object> values = new Builder().add("action", action).add("item", item).add("extra", extra).build();
        if (bid != null) {
            Statistics.getChannel("pay").writeModelView(pageId, bid, values, pageId);
        }
        logMessage(pageId, action, values);
    }

    public static void logException(Exception e, String tag, Map<String, Object> values) {
        Log.w(TAG, tag + (values == null ? "" : " " + values), e);
    }

    /** The key a page's reports go under: one per screen instance. */
    public static String generatePageInfoKey(Object page) {
        return page.getClass().getName() + "@" + System.identityHashCode(page);
    }

    public static void initPageInfo(String pageInfoKey, String pageName) {
        Statistics.resetPageName(pageInfoKey, pageName);
    }

    /** Makes the page the one the "pay" channel's next reports belong to. */
    public static void setDefaultPageInfo(String pageInfoKey, String pageName) {
        Statistics.setDefaultChannelName(pageInfoKey, "pay");
        Statistics.resetPageName(pageInfoKey, pageName);
    }

    public static void reportPageView(String pageInfoKey, String pageName, Map<String, Object> properties) {
        Statistics.getChannel("pay").writePageView(pageInfoKey, pageName, properties);
    }

    public static void reportPageDisappear(String pageInfoKey, String pageName, Map<String, Object> properties) {
        Statistics.getChannel("pay").writePageDisappear(pageInfoKey, pageName, properties);
    }
}
