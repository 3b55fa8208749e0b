/*
 * Runs BaseTask work on an executor chosen at construction; tasks built with the no-argument
 * constructor all share one static pool and its queue, while others supply their own executor.
 */
package com.meituan.android.paybase.task;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract class ConcurrentTask<Params, Progress, Result> extends BaseTask<Params, Progress, Result> {

    /**
     * Has no capacity bound, so work waiting for the shared pool is not capped by the queue.
     */
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
    private static final Executor threadPoolExecutor = com.sankuai.android.concurrent.ThreadPoolFactory.newThreadPool(
            "Paybase-ConcurrentTask", 2, 4, 1L, TimeUnit.SECONDS, workQueue);
    private Executor executor;

    protected ConcurrentTask() {
        this(threadPoolExecutor);
    }

    protected ConcurrentTask(Executor executor) {
        this.executor = executor;
    }

    /**
     * Delegates to BaseTask.execute with the executor stored at construction.
     */
    public void executeTask(Params... params) {
        execute(executor, params);
    }
}
