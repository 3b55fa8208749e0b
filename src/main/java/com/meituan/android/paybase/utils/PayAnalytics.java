package com.meituan.android.paybase.utils;

import com.meituan.android.paybase.common.analyse.AnalyseReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs what happens on a payment page: the page, the action and its values, as a payment
 * analytics event.
 */
public class PayAnalytics {

    public static void log(String page, String action, String... values) {
        Map<String, Object> lab = new HashMap<>(4);
        lab.put("page", page);
        for (int i = 0; i < values.length; i++) {
            lab.put("value" + i, values[i]);
        }
        AnalyseReporter.trackEvent(action, lab);
    }
}
