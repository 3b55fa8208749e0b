package com.sankuai.meituan.android.knb;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * Readies the web container once per process before the first web screen opens: the web view's
 * cookies are kept, so a page's login lasts across web screens.
 */
public class KNBInitializer {
    private static final KNBInitializer INSTANCE = new KNBInitializer();
    private boolean initialized;

    public static KNBInitializer getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (!initialized && context != null) {
            CookieManager.getInstance().setAcceptCookie(true);
            initialized = true;
        }
    }
}
