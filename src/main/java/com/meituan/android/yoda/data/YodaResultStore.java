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

    /** The action the request code guards, or null. */
    public static synchronized String action(String requestCode) {
        ResultWrapper wrapper = results.get(requestCode);
        Object action = wrapper == null || wrapper.result == null || wrapper.result.data == null ? null : wrapper.result.data.get("action");
        return action == null ? null : action.toString();
    }

    public static synchronized void remove(String requestCode) {
        results.remove(requestCode);
    }
}
