package com.sankuai.meituan.android.knb.debug;

/** The web container's debug switches: no screen of the app turns the offline report on. */
public final class DebugSettings {
    private static final DebugSettings INSTANCE = new DebugSettings();

    public static DebugSettings getInstance() {
        return INSTANCE;
    }

    public boolean isOfflineReportEnabled() {
        return false;
    }
}
