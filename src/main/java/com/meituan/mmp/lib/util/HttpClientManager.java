package com.meituan.mmp.lib.util;

import c.aa;
import c.ac;
import c.n;
import c.u;
import c.x;

import com.meituan.mmp.lib.config.AppConfig;
import com.meituan.mmp.main.MMPEnvHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Single process-wide holder. All five clients share the one n from getConnectionPool and the same
 * User-Agent interceptor.
 */
public class HttpClientManager {
    private static HttpClientManager instance = new HttpClientManager();

    private x requestClient;
    private x connectSocketClient;
    private x uploadFileClient;
    private x downloadFileClient;
    private x customClient;
    private n connectionPool;
    /**
     * The timeouts start at -1 and are read only when a client is first built. initTimeouts must
     * run before the first get*Client call, or the client keeps -1 until release().
     */
    private int requestTimeout = -1;
    private int connectSocketTimeout = -1;
    private int uploadFileTimeout = -1;
    private int downloadFileTimeout = -1;
    private u userAgentInterceptor;

    private final List<u> interceptors = new ArrayList<>();
    private final List<u> networkInterceptors = new ArrayList<>();

    private HttpClientManager() {
    }

    public static HttpClientManager getInstance() {
        return instance;
    }

    /**
     * Synchronized so concurrent callers never create two pools. a(20) and b(20) are applied once,
     * at creation.
     */
    private synchronized n getConnectionPool() {
        if (connectionPool == null) {
            connectionPool = new n();
            connectionPool.a(20);
            connectionPool.b(20);
        }

        return connectionPool;
    }

    private synchronized u getUserAgentInterceptor() {
        if (userAgentInterceptor == null) {
            userAgentInterceptor = new u() {
                @Override
                public ac intercept(u.a_2 chain) throws IOException {
                    aa originalRequest = chain.a();
                    aa.a_2 requestBuilder = originalRequest.e();

                    // A User-Agent the caller already set is kept; the custom one is added only
                    // when the header is absent.
                    if (originalRequest.a("User-Agent") == null) {
                        requestBuilder.a("User-Agent", MMPEnvHelper.getCustomUserAgent("MicroMessenger/6.5.7  miniprogram"));
                    }
                    aa request = requestBuilder.a();
                    return chain.a(request);
                }
            };
        }

        return userAgentInterceptor;
    }

    /**
     * Values are treated as milliseconds by the builders. They affect only clients built after
     * this call.
     */
    public void initTimeouts(AppConfig appConfig) {
        requestTimeout = appConfig.getNetworkTimeout("request");
        connectSocketTimeout = appConfig.getNetworkTimeout("connectSocket");
        uploadFileTimeout = appConfig.getNetworkTimeout("uploadFile");
        downloadFileTimeout = appConfig.getNetworkTimeout("downloadFile");
    }

    public synchronized x getRequestClient() {
        if (requestClient == null) {
            requestClient = new x.a_2().a(getConnectionPool()).a(requestTimeout, TimeUnit.MILLISECONDS)
                    .b(requestTimeout, TimeUnit.MILLISECONDS)
                    .c(requestTimeout, TimeUnit.MILLISECONDS).a(getUserAgentInterceptor()).a();
        }

        return requestClient;
    }

    public synchronized x getConnectSocketClient() {
        if (connectSocketClient == null) {
            connectSocketClient = new x.a_2().a(getConnectionPool()).a(connectSocketTimeout, TimeUnit.MILLISECONDS)
                    .b(connectSocketTimeout, TimeUnit.MILLISECONDS)
                    .c(connectSocketTimeout, TimeUnit.MILLISECONDS).a(getUserAgentInterceptor()).a();

        }

        return connectSocketClient;
    }

    public synchronized x getUploadFileClient() {
        if (uploadFileClient == null) {
            uploadFileClient = new x.a_2().a(getConnectionPool()).a(uploadFileTimeout, TimeUnit.MILLISECONDS)
                    .b(uploadFileTimeout, TimeUnit.MILLISECONDS)
                    .c(uploadFileTimeout, TimeUnit.MILLISECONDS).a(getUserAgentInterceptor()).a();

        }

        return uploadFileClient;
    }

    public synchronized x getDownloadFileClient() {
        if (downloadFileClient == null) {
            downloadFileClient = new x.a_2().a(getConnectionPool()).a(downloadFileTimeout, TimeUnit.MILLISECONDS)
                    .b(downloadFileTimeout, TimeUnit.MILLISECONDS)
                    .c(downloadFileTimeout, TimeUnit.MILLISECONDS).a(getUserAgentInterceptor()).a();

        }

        return downloadFileClient;
    }

    /**
     * Does nothing if no pool was ever created. Clearing every client with the pool makes the next
     * get*Client call build on a fresh pool with the current timeouts. userAgentInterceptor and
     * both interceptor lists survive.
     */
    public synchronized void release() {
        if (connectionPool != null) {
            connectionPool.b();
            downloadFileClient = null;
            uploadFileClient = null;
            connectSocketClient = null;
            requestClient = null;
            customClient = null;
            connectionPool = null;
        }
    }

    /**
     * Uses fixed 30-second timeouts, independent of initTimeouts. interceptors go through a after
     * the User-Agent one, and networkInterceptors go through b. Both lists are read only on first
     * build, so entries added later apply only after release().
     */
    public synchronized x getCustomClient() {
        if (customClient == null) {
            x.a_2 builder = new x.a_2().a(getConnectionPool()).a(30L, TimeUnit.SECONDS)
                    .b(30L, TimeUnit.SECONDS)
                    .c(30L, TimeUnit.SECONDS).a(getUserAgentInterceptor());

            if (!interceptors.isEmpty()) {
                for (u interceptor : interceptors) {
                    builder.a(interceptor);
                }
            }

            if (!networkInterceptors.isEmpty()) {
                for (u interceptor : networkInterceptors) {
                    builder.b(interceptor);
                }
            }

            customClient = builder.a();
        }

        return customClient;
    }
}
