package com.meituan.metrics.f;

import android.os.SystemClock;
import android.util.Log;

/**
 * A timed task of the metrics library: step(name) marks a step with the time since the task began,
 * end() ends it and writes the steps to the log.
 */
public class TimedTask {
    private final String name;
    private final long start = SystemClock.elapsedRealtime();
    private final StringBuilder steps = new StringBuilder();

    private TimedTask(String name) {
        this.name = name;
    }

    public static TimedTask start(String name) {
        return new TimedTask(name);
    }

    public TimedTask step(String step) {
        steps.append(' ').append(step).append('=').append(SystemClock.elapsedRealtime() - start).append("ms");
        return this;
    }

    public void end() {
        Log.d("Metrics", name + ":" + steps);
    }
}
