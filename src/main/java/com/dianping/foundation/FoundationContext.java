package com.dianping.foundation;

import android.content.Context;

/**
 * The application context for the foundation libraries, kept from the first init.
 */
public class FoundationContext {
    private static Context context;

    public static synchronized void init(Context context) {
        if (FoundationContext.context == null) {
            FoundationContext.context = context;
        }
    }
}
