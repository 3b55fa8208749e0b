/*
 * Provides the single, lazily created environment for the image loader. Construction reads the
 * external-storage state and initializes an ImageCacheManager, and init stores an application
 * context, runs ImageBootstrap.init, sets up the foundation, loader and advanced configurations,
 * then registers a receiver for media broadcasts. That receiver keeps externalStorageAvailable
 * current and reports each change to ImageMonitor. A static task list is shared by every caller of
 * getTaskList.
 */
package com.dianping.imagemanager.config;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.dianping.imagemanager.common.ImageLogger;
import com.dianping.imagemanager.common.ImageTask;
import com.dianping.imagemanager.core.loader.LoaderContext;
import com.dianping.imagemanager.utils.ImageMonitor;

import java.util.ArrayList;

/**
 * ImageLoader框架环境配置初始化、全局获取。
 */
public class ImageEnvironment {

    private static class InstanceHolder {
        static final ImageEnvironment instance = new ImageEnvironment();
    }


    public static ImageEnvironment getInstance() {
        return InstanceHolder.instance;
    }

    public Context context;

    public boolean initialized = false;

    public boolean debugEnabled = false;

    public boolean enabled = true;  // 全局开关

    // max concurrent tasks
    public int maxConcurrentTasks = 0;

    public boolean flickEnabled = false;

    public boolean gzipEnabled = false;

    public boolean externalStorageAvailable = false;

    public boolean experimentalEnabled = false;

    /**
     * Computed once by CacheSizeCalculator, when the singleton is created.
     */
    public int cacheSize = com.dianping.imagemanager.common.CacheSizeCalculator.calculate();

    /**
     * A plain ArrayList; getTaskList returns this same list rather than a copy, so all callers
     * read and change one instance.
     */
    private static ArrayList<ImageTask> taskList = new ArrayList<ImageTask>();

    private BroadcastReceiver storageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ImageLogger.log("receive", intent.getAction());
            // Storage counts as available only when the state equals "mounted"; a report is sent
            // only when the value flips, with code 200 for available and -1 otherwise.
            boolean isExternalStorageAvailable = Environment.getExternalStorageState().equals("mounted");
            if (isExternalStorageAvailable != externalStorageAvailable) {
                externalStorageAvailable = isExternalStorageAvailable;
                ImageMonitor.report("externalstorageavailable", externalStorageAvailable ? 200 : -1, 0, 0, 0);
            }
        }
    };

    private com.dianping.imagemanager.core.cache.ImageCacheManager cacheManager;

    /**
     * Runs on the first getInstance call, before any init, so the storage flag and cache manager
     * exist even if init is never called.
     */
    private ImageEnvironment() {
        externalStorageAvailable = Environment.getExternalStorageState().equals("mounted");
        cacheManager = new com.dianping.imagemanager.core.cache.ImageCacheManager();
        cacheManager.init(); // 缓存初始化
    }

    public void init(Context context) {
        // Called on every init, not only the first; ImageBootstrap applies its own once-only
        // guard.
        ImageBootstrap.getInstance().init(context);
        // Setup runs only while no context is stored and a non-null one is given.
        if (this.context == null && context != null) {
            if (context instanceof Application) {
                this.context = context;
            } else {
                this.context = context.getApplicationContext();
            }

            if (this.context != null) {
                com.dianping.foundation.FoundationContext.init(this.context);
                LoaderContext.init(this.context);
                com.dianping.imagemanager.core.loader.advanced.AdvancedConfig.getInstance().init(this.context);

                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
                intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
                intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
                intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
                intentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
                intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
                intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
                intentFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
                intentFilter.addAction(Intent.ACTION_MEDIA_NOFS);
                intentFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
                // With the file scheme added, only intents whose data is a file URI match this
                // filter, which is how media broadcasts name the storage path.
                intentFilter.addDataScheme("file");
                this.context.registerReceiver(storageReceiver, intentFilter);
            }

            // Set even when getApplicationContext returned null; then no receiver is registered
            // and this.context stays null, so a later call retries setup.
            initialized = true;
        }
    }

    public static ArrayList<ImageTask> getTaskList() {
        return taskList;
    }

}
