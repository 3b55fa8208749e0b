package com.dianping.lite.init;

/**
 * Work done once at start, in the processes it is bound to.
 */
public interface ProcessTask {
    void init();

    /**
     * Runs after every task's init.
     */
    void start();
}
