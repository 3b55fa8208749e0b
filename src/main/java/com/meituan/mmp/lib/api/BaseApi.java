package com.meituan.mmp.lib.api;

import android.content.Context;

import com.meituan.mmp.main.IApiCallback;

import org.json.JSONObject;

/**
 * One of the runtime's own APIs: it answers the names getApiNames gives.
 */
public abstract class BaseApi {
    private final Context context;

    public BaseApi(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract String[] getApiNames();

    public abstract void invoke(String name, JSONObject param, IApiCallback callback);

    /**
     * The permissions a call needs; none by default.
     */
    public String[] getPermissions(String name, JSONObject param) {
        return null;
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }
}
