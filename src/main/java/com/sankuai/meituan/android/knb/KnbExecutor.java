package com.sankuai.meituan.android.knb;

import android.content.Context;

import com.sankuai.android.threadpool.ThreadPoolProvider;

import java.util.concurrent.RejectedExecutionException;

/** Runs the web container's background work (offline bundles, their cache) on the shared thread pool. */
public final class KnbExecutor {
    private static final KnbExecutor INSTANCE = new KnbExecutor();

    public static KnbExecutor getInstance() {
        return INSTANCE;
    }

    /**
     * The shared pool needs nothing of the app; the container's settings, which take the context,
     * are read by OfflineServiceManager.ensureInit before any work is handed here.
     */
    public void init(Context context) {
    }

    public void execute(Runnable task) {
        ThreadPoolProvider.getExecutor().execute(task);
    }

    /** False when the pool takes no more work. */
    public boolean submit(Runnable task) {
        try {
            execute(task);
            return true;
        } catch (RejectedExecutionException e) {
            return false;
        }
    }
}
