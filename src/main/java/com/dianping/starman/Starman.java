/*
 * Holds the library's process-wide services in one lazily created instance: the session queue,
 * task storage, result dispatcher, task cache, download engine and network monitor. init must
 * store a context before the first getInstance, because the constructor throws when none is set.
 * The services are then built once and handed out through the getters.
 */
package com.dianping.starman;

import android.content.Context;

import com.dianping.networklog.NetworkLog;
import com.dianping.starman.engine.DownloadEngine;
import com.dianping.starman.model.TaskCache;
import com.dianping.starman.storage.TaskStorage;
import com.dianping.starman.util.NetworkMonitor;

public class Starman {
    // todo starman的main入口
    public static Context appContext;
    private static volatile Starman instance;


    /**
     * Keeps the application context, which lives as long as the process, rather than the caller's
     * context.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }

    private Starman() {
        if (appContext == null) {
            throw new NullPointerException("context is null");
        }
        // 首先初始化下载器
        queue = new SessionQueue();
        // 初始化下载store
        storage = new TaskStorage();
        // 初始化下载结果分发
        dispatcher = ResultDispatcher.getInstance();
        // todo 下载任务缓存
        cacheStore = TaskCache.getInstance(getContext());
        // todo network engine实现
        downloadEngine = DownloadEngine.getInstance();
        // todo network状态监听器
        networkMonitor = NetworkMonitor.getInstance(getContext());
        // todo 可以记录网络状态
        NetworkLog.init(getContext());
    }

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to other
     * threads, and the second check under the class lock stops two threads from each building one.
     */
    public static Starman getInstance() {
        if (instance == null) {
            synchronized (Starman.class) {
                if (instance == null) {
                    instance = new Starman();
                }
            }
        }
        return instance;
    }

    private final TaskCache cacheStore;

    private final SessionQueue queue;

    private final DownloadEngine downloadEngine;

    private final TaskStorage storage;

    private final NetworkMonitor networkMonitor;

    private final ResultDispatcher dispatcher;

    public TaskCache getCacheStore() {
        return cacheStore;
    }

    public SessionQueue getQueue() {
        return queue;
    }

    public DownloadEngine getEngine() {
        return downloadEngine;
    }

    // getter for storage
    public TaskStorage getStorage() {
        return storage;
    }

    public NetworkMonitor getNetworkMonitor() {
        return networkMonitor;
    }

    public ResultDispatcher getDispatcher() {
        return dispatcher;
    }
}
