/*
 * Lazily builds and caches OkHttp clients for plain requests, socket connections, uploads,
 * downloads and a custom configuration, all through the eager singleton. initTimeouts should run
 * first, because each of the four timeout-driven clients reads its timeout field only when it is
 * first built, and OkHttp rejects the -1 default as a negative timeout. release() cancels every
 * call on the shared dispatcher and drops the cached clients, so the next getter rebuilds them
 * with the current timeouts and interceptor lists.
 */
package com.meituan.mmp.lib.util;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import com.meituan.mmp.lib.config.AppConfig;
import com.meituan.mmp.main.MMPEnvHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Single process-wide holder. All five clients share the one Dispatcher from getConnectionPool and the same
 * User-Agent interceptor.
 */
public class HttpClientManager {
    private static HttpClientManager instance = new HttpClientManager();

    private OkHttpClient requestClient;
    private OkHttpClient connectSocketClient;
    private OkHttpClient uploadFileClient;
    private OkHttpClient downloadFileClient;
    private OkHttpClient customClient;
    private Dispatcher connectionPool;
    /**
     * -1 means not yet configured; these four values are millisecond timeouts copied from
     * AppConfig by initTimeouts.
     */
    private int requestTimeout = -1;
    private int connectSocketTimeout = -1;
    private int uploadFileTimeout = -1;
    private int downloadFileTimeout = -1;
    private Interceptor userAgentInterceptor;

    /**
     * Application interceptors applied only by getCustomClient, in list order, after the
     * User-Agent interceptor.
     */
    private final List<Interceptor> interceptors = new ArrayList<>();
    /**
     * Network-level interceptors applied only by getCustomClient.
     */
    private final List<Interceptor> networkInterceptors = new ArrayList<>();

    private HttpClientManager() {
    }

    public static HttpClientManager getInstance() {
        return instance;
    }

    /**
     * Synchronized so concurrent callers never create two pools. The two limits of 20 are applied once,
     * at creation.
     */
    private synchronized Dispatcher getConnectionPool() {
        if (connectionPool == null) {
            connectionPool = new Dispatcher();
            // Because every client shares this dispatcher, the limit is global: with 20
            // asynchronous calls running across all clients, a 21st is queued until one finishes.
            connectionPool.setMaxRequests(20);
            connectionPool.setMaxRequestsPerHost(20);
        }

        return connectionPool;
    }

    private synchronized Interceptor getUserAgentInterceptor() {
        if (userAgentInterceptor == null) {
            userAgentInterceptor = new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Request originalRequest = chain.request();
                    Request.Builder requestBuilder = originalRequest.newBuilder();

                    // A User-Agent set by the caller is kept; only requests without one get the
                    // value MMPEnvHelper.getCustomUserAgent returns for the given default.
                    if (originalRequest.header("User-Agent") == null) {
                        requestBuilder.header("User-Agent", MMPEnvHelper.getCustomUserAgent("MicroMessenger/6.5.7  miniprogram"));
                    }
                    Request request = requestBuilder.build();
                    return chain.proceed(request);
                }
            };
        }

        return userAgentInterceptor;
    }

    /**
     * Only stores the values; clients already built keep their old timeouts until release() clears
     * them.
     */
    public void initTimeouts(AppConfig appConfig) {
        requestTimeout = appConfig.getNetworkTimeout("request");
        connectSocketTimeout = appConfig.getNetworkTimeout("connectSocket");
        uploadFileTimeout = appConfig.getNetworkTimeout("uploadFile");
        downloadFileTimeout = appConfig.getNetworkTimeout("downloadFile");
    }

    public synchronized OkHttpClient getRequestClient() {
        if (requestClient == null) {
            // The one timeout is applied to connect, read and write separately, so a
            // requestTimeout of 5000 gives each phase its own 5000 ms limit rather than 5000 ms
            // for the whole call.
            requestClient = new OkHttpClient.Builder().dispatcher(getConnectionPool()).connectTimeout(requestTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(requestTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(requestTimeout, TimeUnit.MILLISECONDS).addInterceptor(getUserAgentInterceptor()).build();
        }

        return requestClient;
    }

    public synchronized OkHttpClient getConnectSocketClient() {
        if (connectSocketClient == null) {
            connectSocketClient = new OkHttpClient.Builder().dispatcher(getConnectionPool()).connectTimeout(connectSocketTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(connectSocketTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(connectSocketTimeout, TimeUnit.MILLISECONDS).addInterceptor(getUserAgentInterceptor()).build();

        }

        return connectSocketClient;
    }

    public synchronized OkHttpClient getUploadFileClient() {
        if (uploadFileClient == null) {
            uploadFileClient = new OkHttpClient.Builder().dispatcher(getConnectionPool()).connectTimeout(uploadFileTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(uploadFileTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(uploadFileTimeout, TimeUnit.MILLISECONDS).addInterceptor(getUserAgentInterceptor()).build();

        }

        return uploadFileClient;
    }

    public synchronized OkHttpClient getDownloadFileClient() {
        if (downloadFileClient == null) {
            downloadFileClient = new OkHttpClient.Builder().dispatcher(getConnectionPool()).connectTimeout(downloadFileTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(downloadFileTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(downloadFileTimeout, TimeUnit.MILLISECONDS).addInterceptor(getUserAgentInterceptor()).build();

        }

        return downloadFileClient;
    }

    public synchronized void release() {
        // A null dispatcher means no client has been built, since every getter creates it first,
        // so there is nothing to cancel or clear.
        if (connectionPool != null) {
            // Cancels both queued and running calls of all five clients, because they share this
            // dispatcher.
            connectionPool.cancelAll();
            downloadFileClient = null;
            uploadFileClient = null;
            connectSocketClient = null;
            requestClient = null;
            customClient = null;
            // The User-Agent interceptor is kept and reused by the rebuilt clients.
            connectionPool = null;
        }
    }

    /**
     * Uses fixed 30-second timeouts, independent of initTimeouts. interceptors go through addInterceptor after
     * the User-Agent one, and networkInterceptors go through addNetworkInterceptor. Both lists are read only on first
     * build, so entries added later apply only after release().
     */
    public synchronized OkHttpClient getCustomClient() {
        if (customClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder().dispatcher(getConnectionPool()).connectTimeout(30L, TimeUnit.SECONDS)
                    .readTimeout(30L, TimeUnit.SECONDS)
                    .writeTimeout(30L, TimeUnit.SECONDS).addInterceptor(getUserAgentInterceptor());

            if (!interceptors.isEmpty()) {
                for (Interceptor interceptor : interceptors) {
                    // Added after the User-Agent interceptor, so these see the request with the
                    // header already filled in.
                    builder.addInterceptor(interceptor);
                }
            }

            if (!networkInterceptors.isEmpty()) {
                for (Interceptor interceptor : networkInterceptors) {
                    builder.addNetworkInterceptor(interceptor);
                }
            }

            customClient = builder.build();
        }

        return customClient;
    }
}
