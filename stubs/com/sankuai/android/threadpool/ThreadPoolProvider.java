/*
 * Stand-in for the maker's thread-pool library, which no registry serves: one shared pool of
 * worker threads that grows as tasks wait and lets idle threads go.
 */
package com.sankuai.android.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPoolProvider {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private ThreadPoolProvider() {
    }

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
