/*
 * Shares one ProxyCache among all concurrent requests for a single URL and keeps it alive only
 * while at least one request is being served. processRequest pairs ensureProxyCache, which creates
 * the cache on demand and increments the count, with releaseProxyCache in a finally block, which
 * decrements it and shuts the cache down at zero. Progress from the ProxyCache goes through
 * ListenerDispatcher, which reposts it to the main thread for the listeners in the shared list.
 * shutdown tears everything down whatever the count.
 */
package com.dianping.videoview.proxy;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dianping.videoview.proxy.cache.CacheStorage;
import com.dianping.videoview.util.VideoLogger;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Client for {@link HttpProxyCacheServer}.
 *
 */
final class HttpProxyCacheServerClients {

    private final String cacheKey;
    private volatile ProxyCache proxyCache;
    /**
     * Number of requests currently inside processRequest. It changes only under this object's
     * lock, in ensureProxyCache, releaseProxyCache and shutdown.
     */
    private final AtomicInteger clientsCount = new AtomicInteger(0);
    private final List<CacheListener> listeners = new CopyOnWriteArrayList<>();
    private final CacheFiles cacheFiles;
    private final CacheListener listenerDispatcher;

    public HttpProxyCacheServerClients(String url, CacheFiles cacheFiles) {
        this.cacheKey = Preconditions.checkNotNull(url);
        this.cacheFiles = Preconditions.checkNotNull(cacheFiles);
        this.listenerDispatcher = new ListenerDispatcher(url, listeners);
    }

    /**
     * ensureProxyCache sits outside the try, so a failed creation never reaches the release. The
     * finally block keeps the count balanced even when serving throws.
     */
    public void processRequest(HttpRequest2 request, Socket socket) throws VideoException, IOException {
        ensureProxyCache();
        try {
            VideoLogger.d("HttpProxyCacheServerClients",
                    "processRequest: GetRequest=" + request.hashCode() + " clientsCount = " + getClientsCount());
            proxyCache.processRequest(request, socket);
        } finally {
            releaseProxyCache();
            VideoLogger.d("HttpProxyCacheServerClients",
                    "finishProcessRequest: GetRequest=" + request.hashCode() + " clientsCount = " + getClientsCount());
        }
    }

    /**
     * Creation and the increment share the lock with release, so a concurrent release cannot shut
     * down a cache that a new request has just claimed. If creation throws, the count is not
     * incremented.
     */
    private synchronized void ensureProxyCache() throws VideoException {
        try {
            proxyCache = (proxyCache == null) ? createProxyCache() : proxyCache;
        } catch (VideoException e) {
            e.printStackTrace();
            throw e;
        }
        clientsCount.incrementAndGet();
    }

    private synchronized void releaseProxyCache() {
        // The > 0 test keeps a release after shutdown, which reset the count to 0, from making it
        // negative. Example: two requests give a count of 2; the first release leaves 1 and keeps
        // the cache, and the second reaches 0 and shuts it down.
        if (clientsCount.get() > 0 && clientsCount.decrementAndGet() <= 0 && proxyCache != null) {
            proxyCache.shutdown();
            proxyCache = null;
        }
    }

    /**
     * The listener is detached before the cache shuts down, so no later progress reaches the
     * dispatcher. Requests still running afterwards release against a zero count, which the guard
     * in releaseProxyCache ignores.
     */
    public synchronized void shutdown() {
        listeners.clear();
        if (proxyCache != null) {
            proxyCache.setListener(null);
            proxyCache.shutdown();
            proxyCache = null;
        }
        clientsCount.set(0);
        VideoLogger.d("HttpProxyCacheServerClients", "shutdown:  clientsCount = " + getClientsCount());
    }

    public int getClientsCount() {
        return clientsCount.get();
    }

    //创建ProxyCache对象
    private ProxyCache createProxyCache() throws VideoException {
        Source source = new Source(cacheKey, cacheFiles.sourceInfoStore);
        // The source length is read up front and handed to CacheStorage together with the file for
        // this URL.
        CacheStorage cache = new CacheStorage(cacheFiles.getCacheFile(cacheKey), cacheFiles.diskUsage, source.length());
        ProxyCache proxyCache = new ProxyCache(source, cache);
        proxyCache.setListener(listenerDispatcher);
        return proxyCache;
    }

    //在主线程把proxyCache的缓存进度分发给各监听器
    private static final class ListenerDispatcher extends Handler implements CacheListener {

        private final String cacheKey;
        private final List<CacheListener> listeners;

        public ListenerDispatcher(String cacheKey, List<CacheListener> listeners) {
            // Bound to the main looper, so handleMessage, and with it every listener callback,
            // runs on the main thread whatever thread reported the progress.
            super(Looper.getMainLooper());
            this.cacheKey = cacheKey;
            this.listeners = listeners;
        }

        @Override
        public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
            // The url argument is dropped; handleMessage reports this dispatcher's cacheKey
            // instead. The percentage travels in arg1 and the file in obj.
            Message message = obtainMessage();
            message.arg1 = percentsAvailable;
            message.obj = cacheFile;
            sendMessage(message);
        }

        @Override
        public void handleMessage(Message msg) {
            for (CacheListener listener : listeners) {
                listener.onCacheAvailable((File) msg.obj, cacheKey, msg.arg1);
            }
        }
    }
}
