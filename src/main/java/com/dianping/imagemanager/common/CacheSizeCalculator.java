package com.dianping.imagemanager.common;

/**
 * The memory cache's size in bytes: an eighth of what the process may use.
 */
public class CacheSizeCalculator {

    public static int calculate() {
        return (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
    }
}
