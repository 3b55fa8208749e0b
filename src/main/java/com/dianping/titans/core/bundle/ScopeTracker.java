package com.dianping.titans.core.bundle;

import com.sankuai.meituan.android.knb.monitor.MetricsReporter;

import java.util.Collections;

/** Counts each offline bundle scope that the bundle server answered for. */
public final class ScopeTracker {
    private ScopeTracker() {
    }

    public static void track(String scope) {
        MetricsReporter.report("titansx-scope", Collections.<String, Object>singletonMap("scope", scope), 1);
    }
}
