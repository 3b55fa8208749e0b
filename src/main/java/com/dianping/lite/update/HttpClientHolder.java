package com.dianping.lite.update;

import c.n;
import c.u;
import c.x;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Eagerly created singleton that shares one client between bundle downloads and update checks.
 */
public class HttpClientHolder {

    private static HttpClientHolder instance = new HttpClientHolder();

    private final List<u> interceptors = new ArrayList<>();
    private final List<u> networkInterceptors = new ArrayList<>();

    private n connectionPool;

    private x client;

    private HttpClientHolder() {
    }

    public static HttpClientHolder getInstance() {
        return instance;
    }

    private synchronized n getConnectionPool() {
        if (connectionPool == null) {
            connectionPool = new n();
            connectionPool.a(20);
            connectionPool.b(20);
        }
        return connectionPool;
    }

    /**
     * Built once under the lock. Every caller gets the same instance with the shared pool and the
     * three 30-second settings.
     */
    public synchronized x getClient() {
        if (client == null) {
            x.a_2 builder = new x.a_2().a(getConnectionPool()).a(30L, TimeUnit.SECONDS).b(30L, TimeUnit.SECONDS).c(30L, TimeUnit.SECONDS);
            if (!interceptors.isEmpty()) {
                for (u e : interceptors) {
                    builder.a(e);
                }
            }
            if (!networkInterceptors.isEmpty()) {
                for (u e : networkInterceptors) {
                    builder.b(e);
                }
            }
            client = builder.a();
        }
        return client;
    }

}
