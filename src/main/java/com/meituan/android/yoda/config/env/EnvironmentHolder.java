/*
 * Process-wide holder of the context and base URL that the verifier reads; startVerify sets the
 * context, and until then getContext returns null.
 */
package com.meituan.android.yoda.config.env;

import android.content.Context;

/**
 * Where the verifier runs: the application context and the verification server's base URL.
 */
public class EnvironmentHolder {
    private static final EnvironmentHolder INSTANCE = new EnvironmentHolder();
    private Context context;
    private String baseUrl = "https://verify.example";

    public static EnvironmentHolder getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        // Keeps the application context, so the long-lived singleton holds no reference to a
        // passed-in activity.
        this.context = context.getApplicationContext();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
