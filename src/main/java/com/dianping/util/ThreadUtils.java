package com.dianping.util;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * One shared background thread for small jobs that must not run on the main thread.
 */
public class ThreadUtils {
    private static HandlerThread workerThread;

    public static synchronized Looper getWorkerLooper() {
        if (workerThread == null) {
            workerThread = new HandlerThread("dp-worker");
            workerThread.start();
        }
        return workerThread.getLooper();
    }

    public static Looper getLooper() {
        return getWorkerLooper();
    }
}
