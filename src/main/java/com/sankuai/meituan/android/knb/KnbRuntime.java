package com.sankuai.meituan.android.knb;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * The web container's process state: the app's context, handed over when the container's settings
 * are first read (KnbConfig.init), and whether the app is a debuggable build.
 */
public final class KnbRuntime {
    private static final KnbRuntime INSTANCE = new KnbRuntime();
    private Context context;

    /** The device's ids, for the offline debug report. */
    public interface Environment {
        String getUuid();

        String getFallbackUuid();
    }

    public static KnbRuntime getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public static boolean isDebug() {
        Context context = INSTANCE.context;
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Null: the app gives the container no device ids. */
    public static Environment getEnvironment() {
        return null;
    }
}
