package com.meituan.metrics.f;

import android.os.SystemClock;
import android.util.Log;

/**
 * A timed task of the metrics library: c(step) marks a step with the time since the task began,
 * c() ends it and writes the steps to the log.
 */
public class b_2 {
    private final String name;
    private final long start = SystemClock.elapsedRealtime();
    private final StringBuilder steps = new StringBuilder();

    private b_2(String name) {
        this.name = name;
    }

    public static b_2 a(String name) {
        return new b_2(name);
    }

    public b_2 c(String step) {
        steps.append(' ').append(step).append('=').append(SystemClock.elapsedRealtime() - start).append("ms");
        return this;
    }

    public void c() {
        Log.d("Metrics", name + ":" + steps);
    }
}
