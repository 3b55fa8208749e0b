package com.meituan.android.common.statistics.utils;

public class AppUtil {
    /**
     * A key that names one page instance: its class and identity.
     */
    public static String generatePageInfoKey(Object page) {
        return page.getClass().getName() + "@" + System.identityHashCode(page);
    }
}
