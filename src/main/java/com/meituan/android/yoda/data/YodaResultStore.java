package com.meituan.android.yoda.data;

import java.util.HashMap;
import java.util.Map;

/**
 * The server's page data for each request code of this process.
 */
public class YodaResultStore {
    private static final Map<String, ResultWrapper> results = new HashMap<>();

    public static synchronized void put(String requestCode, ResultWrapper wrapper) {
        results.put(requestCode, wrapper);
    }

    public static synchronized ResultWrapper get(String requestCode) {
        return results.get(requestCode);
    }

    public static synchronized void remove(String requestCode) {
        results.remove(requestCode);
    }
}
