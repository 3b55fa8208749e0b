package com.dianping.widget.view;

import android.content.Context;
import android.view.View;

import com.dianping.judas.interfaces.GAViewTrackable;
import com.meituan.android.common.statistics.entity.EventName;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the view analytics tracker: it records each event here, in memory, and sends
 * nothing.
 */
public class EventTracker {
    private static final EventTracker instance = new EventTracker();
    private static String currentPage;

    /** Recorded events as "element|title|action", oldest first. */
    public static final List<String> events = new ArrayList<>();

    public static EventTracker getInstance() {
        return instance;
    }

    public static EventTracker instance() {
        return instance;
    }

    /**
     * The page the last page view was recorded for.
     */
    public static String getCurrentPage() {
        return currentPage;
    }

    public static void setCurrentPage(String page) {
        currentPage = page;
    }

    public void track(Context context, String element, String title, String action) {
        record(element, title, action);
    }

    public void track(Context context, String element, String title, int index, String action) {
        record(element, title, action);
    }

    public void record(Context context, String element, String title, int index, String action) {
        record(element, title, action);
    }

    /**
     * Records the view's GA string under the event's name.
     */
    public void trackEvent(View view, String action, EventName name) {
        String element = view instanceof GAViewTrackable ? ((GAViewTrackable) view).getGAString() : null;
        record(element, null, action + ":" + name);
    }

    private static synchronized void record(String element, String title, String action) {
        events.add(element + "|" + title + "|" + action);
    }
}
