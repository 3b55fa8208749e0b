/*
 * Wraps runTask of a TradeNumberTask as a Runnable, so the task's work can be passed wherever a
 * Runnable is accepted.
 */
package com.meituan.android.yoda.fragment;

final class TradeNumberTaskRunnable implements Runnable {
    private final TradeNumberFragment.TradeNumberTask task;

    private TradeNumberTaskRunnable(TradeNumberFragment.TradeNumberTask task) {
        this.task = task;
    }

    public static Runnable create(TradeNumberFragment.TradeNumberTask task) {
        return new TradeNumberTaskRunnable(task);
    }

    @Override
    public void run() {
        task.runTask();
    }

}
