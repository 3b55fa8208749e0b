package com.dianping.lite;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

/** Lets the main looper and the app's worker threads run for a while. */
public final class MainThread {
    private MainThread() {
    }

    /** Runs until done holds, for ten seconds at most. */
    public static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
        until(done, 10000);
    }

    public static void until(java.util.function.BooleanSupplier done, long maxMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + maxMillis;
        while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
            run(50);
        }
    }

    public static void run(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
