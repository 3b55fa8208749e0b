/*
 * Keeps one lazily created bootstrap object that stores the application context and, from it,
 * builds a DiskCache logger and fills in the shared CacheConfig. init does its work only when no
 * context is stored yet and the given context is non-null, so repeated calls normally change
 * nothing.
 */
package com.dianping.imagemanager.config;

import android.app.Application;
import android.content.Context;

import com.dianping.imagemanager.common.DiskCache;
import com.dianping.imagemanager.utils.ImageLog;

/**
 *
 * 基础功能初始化及组件启动。
 *
 */
public class ImageBootstrap {

    private static class InstanceHolder {
        static final ImageBootstrap instance = new ImageBootstrap();
    }

    public static ImageBootstrap getInstance() {
        return InstanceHolder.instance;
    }

    public boolean initialized = false;
    /**
     * Taken when this class is first loaded, not when init runs.
     */
    public static final long startTime = System.currentTimeMillis();
    public static boolean debug = false;

    public Context appContext;
    public DiskCache logger;

    public DecodeModeConfig decodeMode;
    public ImageLoaderProvider imageLoaderFactory;

    private ImageBootstrap() {
    }

    public void init(Context context) {
        // A null argument is ignored and leaves initialized false; if getApplicationContext
        // returns null, appContext stays null and a later call tries again.
        if (appContext == null && context != null) {
            // An Application is kept as it is; any other context is swapped for its application
            // context so the singleton does not hold a shorter-lived one.
            if (context instanceof Application) {
                appContext = context;
            } else {
                appContext = context.getApplicationContext();
            }
            if (appContext != null) {
                logger = new DiskCache(appContext);
                // Uploads need the context and a folder for their prepared copies before they run.
                CacheConfig.getInstance().context = appContext;
                CacheConfig.getInstance().cacheDir = appContext.getCacheDir();
                CacheConfig.getInstance().enabled = true;
            }
            // Set even when no application context was found; then logger and CacheConfig stay
            // unset and the error below is logged.
            initialized = true;

            if (appContext == null) {
                String context2 = String.valueOf(context);
                String context3 = String.valueOf(context.getApplicationContext());
                ImageLog.error(ImageBootstrap.class,
                        "applicationContext == null after ensureInit() called, context="
                                + context2 + " context.getApplicationContext=" + context3);
            }
        }
    }

}
