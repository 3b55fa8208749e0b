package com.dianping.imagemanager.core.loader.advanced;

import android.content.Context;

/**
 * The loader's advanced settings; it keeps the application context it was set up with.
 */
public class AdvancedConfig {
    private static final AdvancedConfig instance = new AdvancedConfig();
    private Context context;

    public static AdvancedConfig getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }
}
