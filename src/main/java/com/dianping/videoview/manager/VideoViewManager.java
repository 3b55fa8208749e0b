/*
 * Process-wide singleton that records the application context once and lazily creates one shared
 * HttpProxyCacheServer. getProxyServer builds the server from appContext, which stays null until
 * init has run with a non-null context.
 */
package com.dianping.videoview.manager;

import android.app.Application;
import android.content.Context;

import com.dianping.env.AppEnv;
import com.dianping.imagemanager.config.ImageBootstrap;
import com.dianping.videoview.proxy.HttpProxyCacheServer;

public class VideoViewManager {

    /**
     * Holder idiom: the instance is created when InstanceHolder is first loaded, on the first
     * getInstance call, and class initialization makes that creation thread-safe.
     */
    private static class InstanceHolder {
        static final VideoViewManager instance = new VideoViewManager();
    }

    public static VideoViewManager getInstance() {
        return InstanceHolder.instance;
    }

    private VideoViewManager() {
    }

    /**
     * ImageBootstrap is initialized on every call, even before the guard; the rest runs only once.
     * A non-Application context is replaced by its application context, so an Activity passed here
     * is not kept.
     */
    public void init(Context context) {
        ImageBootstrap.getInstance().init(context);
        if (initialized || context == null) {
            return;
        }
        if (context instanceof Application) {
            appContext = context;
        } else {
            appContext = context.getApplicationContext();
        }
        AppEnv.init(context);
        initialized = true;
    }

    public static boolean debugEnabled;
    public boolean initialized = false;

    public Context appContext;
    public volatile HttpProxyCacheServer proxyServer;
    private Object lock = new Object();

    /**
     * Double-checked locking on the volatile field lets only one caller construct the server. A
     * constructor failure leaves the field null, so a later call tries again.
     */
    public HttpProxyCacheServer getProxyServer() {
        if (proxyServer == null) {
            synchronized (lock) {
                if (proxyServer == null) {
                    try {
                        proxyServer = new HttpProxyCacheServer(appContext);
                    } catch (Exception ex) {
                        proxyServer = null;
                    }
                }
            }
        }
        return proxyServer;
    }

}
