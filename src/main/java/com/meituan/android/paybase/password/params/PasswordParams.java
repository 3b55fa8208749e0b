/*
 * Keeps one static string map shared by every caller; setParams merges entries into it and
 * getParams hands out that same map.
 */
package com.meituan.android.paybase.password.params;

import com.meituan.android.paybase.utils.CollectionUtils;

import java.util.HashMap;

public final class PasswordParams {

    private static HashMap<String, String> params;

    private PasswordParams() {
    }

    public static synchronized void setParams(HashMap<String, String> params) {
        if (PasswordParams.params == null) {
            PasswordParams.params = new HashMap<>();
        }
        if (!CollectionUtils.isEmpty(params)) {
            PasswordParams.params.putAll(params);
        }
    }

    /**
     * Returns null until setParams has run once, and is not synchronized.
     */
    public static HashMap<String, String> getParams() {
        return params;
    }
}
