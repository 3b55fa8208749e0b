/*
 * Keeps each analytics call as a Record in the static records list, with its kind, id, parameters
 * and type; the setup and registration methods do nothing. Several call names share one kind: log
 * and logEvent both record event, and logClick and trackClick both record click.
 */
package com.dianping.diting;

import com.dianping.widget.view.EventTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics service: it records each event here, in memory, and sends nothing.
 * The page events also set EventTracker's current page.
 */
public class DitingLogger {

    /**
     * One recorded call; for page events, bid holds the page cid and type is 0.
     */
    public static class Record {
        public final String kind;
        public final String bid;
        /**
         * The params object is stored as passed, so later putParam calls on it show in the record.
         */
        public final DitingParams params;
        public final int type;

        Record(String kind, String bid, DitingParams params, int type) {
            this.kind = kind;
            this.bid = bid;
            this.params = params;
            this.type = type;
        }
    }

    /** Recorded events, oldest first. */
    public static final List<Record> records = new ArrayList<>();

    /**
     * Synchronized on the class, so calls from several threads append one at a time.
     */
    private static synchronized void record(String kind, String bid, DitingParams params, int type) {
        records.add(new Record(kind, bid, params, type));
    }

    public static void initialize(Object context, boolean debug) {
    }

    public static void register(Object page) {
    }

    public static void unregister(Object page) {
    }

    public static void setAutoPageView(Object page, boolean auto) {
    }

    public static void track(Object view, String bid, DitingParams params, int type) {
        record("track", bid, params, type);
    }

    public static void logEvent(Object context, String bid, DitingParams params, int type) {
        record("event", bid, params, type);
    }

    public static void log(Object context, String bid, DitingParams params, int type) {
        record("event", bid, params, type);
    }

    public static void logClick(Object context, String bid, DitingParams params, int type) {
        record("click", bid, params, type);
    }

    public static void trackClick(Object context, String bid, DitingParams params, int type) {
        record("click", bid, params, type);
    }

    public static void pageStart(Object page, String cid, DitingParams params) {
        trackPageView(page, cid, params);
    }

    public static void trackPageView(Object page, String cid, DitingParams params) {
        // The current page is set before the record is added, and pageStart goes through here too.
        EventTracker.setCurrentPage(cid);
        record("pageView", cid, params, 0);
    }

    public static void pageEnd(Object page, String cid, DitingParams params) {
        trackPageDisappear(page, cid, params);
    }

    public static void trackPageDisappear(Object page, String cid, DitingParams params) {
        record("pageDisappear", cid, params, 0);
    }
}
