/*
 * Holds one lazily created, process-wide set of mutable cache settings, with sizes capped at 2048
 * pixels and JPEG quality 85 by default.
 */
package com.dianping.imagemanager.config;

import android.content.Context;

import java.io.File;

public class CacheConfig {

    private static class InstanceHolder {
        static final CacheConfig instance = new CacheConfig();
    }

    public static CacheConfig getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Stays false until ImageBootstrap.init finds an application context and fills in context and
     * cacheDir.
     */
    public boolean enabled = false;
    public Context context = null;
    public int maxWidth = 2048;
    public int maxHeight = 2048;
    public int jpegQuality = 85;
    public File cacheDir = null;

    private CacheConfig() {
    }
}
