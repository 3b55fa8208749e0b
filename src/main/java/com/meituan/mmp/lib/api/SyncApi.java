/*
 * Abstract custom API that reports its method names, treats a name ending in "Sync" as
 * synchronous, and supplies no callback names by default.
 */
package com.meituan.mmp.lib.api;

import com.meituan.mmp.main.CustomApi;

import org.json.JSONObject;

public abstract class SyncApi extends CustomApi {

    public boolean isSyncMethod(String method) {
        // The match is case-sensitive, so "getInfoSync" counts as synchronous and "getInfosync"
        // does not.
        return method.endsWith("Sync");
    }

    public abstract String[] getMethodNames();

    public String[] getCallbackNames(String method, JSONObject param) {
        return null;
    }
}
