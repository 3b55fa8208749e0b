package com.meituan.android.yoda.monitor.input;

import android.view.View;

import com.meituan.android.yoda.analytics.AnalyticsReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports that the user typed in a verification field: the field and the length typed, never the
 * text.
 */
public class InputReporter {
    public static void report(View field, String text) {
        Map<String, Object> event = new HashMap<>();
        event.put("bid", "input");
        event.put("field", field.getId());
        event.put("length", text == null ? 0 : text.length());
        AnalyticsReporter.with(event).report();
    }
}
