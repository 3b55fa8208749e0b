/*
 * Process-wide holder of a shared listener dispatcher and the metrics setting, reached through a
 * lazily created singleton, plus static enabled and reporter fields read without an instance.
 */
package com.meituan.metrics;

import android.content.Context;

import com.meituan.metrics.setting.MetricsSetting;

public class MetricsHub {
    public static boolean enabled;
    private static MetricsReporter reporter;

    /**
     * Volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed hub.
     */
    private static volatile MetricsHub instance;
    private Context context;

    private final ListenerDispatcher dispatcher = new ListenerDispatcher();

    private MetricsSetting setting;

    /**
     * Protected rather than private, so subclasses may be created; each hub fetches the setting
     * once here.
     */
    protected MetricsHub() {
        this.setting = MetricsSetting.getInstance();
    }

    public static MetricsHub getInstance() {
        if (instance == null) {
            synchronized (MetricsHub.class) {
                if (instance == null) {
                    instance = new MetricsHub();
                }
            }
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public static MetricsReporter getReporter() {
        return reporter;
    }

    /**
     * The same dispatcher is returned for the hub's lifetime; ReportManager fires onRecordStart on
     * it for each queued record.
     */
    public ListenerDispatcher getDispatcher() {
        return dispatcher;
    }
}
