/*
 * Holds one lazily built OkHttpClient, shared by the update check and the bundle download, with a
 * 20-request dispatcher and 30-second connect, read and write timeouts. The constructor fills the
 * application interceptor list before any client exists. getClient copies both interceptor lists
 * into the builder on its first call only, and later calls return the same client.
 */
package com.dianping.lite.update;

import android.text.TextUtils;

import com.dianping.lite.LiteApplication;
import com.dianping.lite.service.ServiceFactory;

import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HttpClientHolder {

    /**
     * Created eagerly when the class loads, so the interceptor is registered before any client is
     * built.
     */
    private static HttpClientHolder instance = new HttpClientHolder();

    private final List<Interceptor> interceptors = new ArrayList<>();
    private final List<Interceptor> networkInterceptors = new ArrayList<>();

    /**
     * Holds the Dispatcher that limits concurrent calls; 20 overall and 20 per host means a single
     * host may use the whole limit.
     */
    private Dispatcher connectionPool;

    private OkHttpClient client;

    private HttpClientHolder() {
        // With the mapi debug host set, the bundle update check goes there too, over plain HTTP,
        // as the mapi requests do.
        interceptors.add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // The debug host is looked up on every request, so a change takes effect on the
                // next call without rebuilding the client. The cast requires the "mapi_debug"
                // service to be a MapiDebugHost.
                String debugHost = ((ServiceFactory.MapiDebugHost) LiteApplication.instance().getService("mapi_debug")).getHost();
                if (!TextUtils.isEmpty(debugHost) && "apimobile.example".equals(request.url().host())) {
                    String url = request.url().toString().replace("https://apimobile.example", "http://" + debugHost);
                    return chain.proceed(request.newBuilder().url(url).build());
                }
                return chain.proceed(request);
            }
        });
    }

    public static HttpClientHolder getInstance() {
        return instance;
    }

    private synchronized Dispatcher getConnectionPool() {
        if (connectionPool == null) {
            connectionPool = new Dispatcher();
            connectionPool.setMaxRequests(20);
            connectionPool.setMaxRequestsPerHost(20);
        }
        return connectionPool;
    }

    /**
     * Synchronized so that concurrent first callers all receive one client.
     */
    public synchronized OkHttpClient getClient() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder().dispatcher(getConnectionPool()).connectTimeout(30L, TimeUnit.SECONDS).readTimeout(30L, TimeUnit.SECONDS).writeTimeout(30L, TimeUnit.SECONDS);
            if (!interceptors.isEmpty()) {
                for (Interceptor e : interceptors) {
                    builder.addInterceptor(e);
                }
            }
            if (!networkInterceptors.isEmpty()) {
                for (Interceptor e : networkInterceptors) {
                    builder.addNetworkInterceptor(e);
                }
            }
            client = builder.build();
        }
        return client;
    }

}
