/*
 * Fans record start and end events out to a list of listeners while being a MetricsListener
 * itself, so a caller can hold one listener and reach them all.
 */
package com.meituan.metrics;

import com.meituan.metrics.listener.MetricsListener;
import com.meituan.metrics.model.MetricRecord;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerDispatcher implements MetricsListener {
    /**
     * Iteration runs over a snapshot of this copy-on-write list, so a listener changing the list
     * during a callback causes no ConcurrentModificationException.
     */
    private final List<MetricsListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void onRecordStart(MetricRecord record) {
        // A null record reaches no listener, and null entries in the list are skipped below.
        if (listeners == null || record == null) {
            return;
        }
        for (MetricsListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.onRecordStart(record);
        }
    }

    @Override
    public void onRecordEnd(MetricRecord record) {
        if (listeners == null || record == null) {
            return;
        }
        // Listeners run in list order on the caller's thread; an exception thrown by one stops the
        // rest, as nothing here catches it.
        for (MetricsListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.onRecordEnd(record);
        }
    }
}
