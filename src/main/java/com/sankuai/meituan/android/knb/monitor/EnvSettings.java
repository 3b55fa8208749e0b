package com.sankuai.meituan.android.knb.monitor;

/**
 * Which server environment the web container talks to. The app has no test environment of the
 * container's own: its servers are chosen by their settings (see ServerUrls).
 */
public final class EnvSettings {
    private static final EnvSettings INSTANCE = new EnvSettings();

    public static EnvSettings getInstance() {
        return INSTANCE;
    }

    public boolean isTestEnv() {
        return false;
    }
}
