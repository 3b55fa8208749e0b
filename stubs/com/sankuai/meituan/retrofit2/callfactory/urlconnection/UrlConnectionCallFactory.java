/*
 * Stand-in for the maker's fork of Retrofit (outside code that no registry serves): the plain
 * transport, handed on to OkHttp.
 */
package com.sankuai.meituan.retrofit2.callfactory.urlconnection;

import com.sankuai.meituan.retrofit2.raw.RawCall;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class UrlConnectionCallFactory implements RawCall.Factory {
    /** One client, so all factories share its connections and threads. */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final OkHttpClient client;

    private UrlConnectionCallFactory(OkHttpClient client) {
        this.client = client;
    }

    public static UrlConnectionCallFactory create() {
        return new UrlConnectionCallFactory(CLIENT);
    }

    public static UrlConnectionCallFactory create(int connectTimeoutMillis, int readTimeoutMillis) {
        return new UrlConnectionCallFactory(CLIENT.newBuilder()
                .connectTimeout(connectTimeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeoutMillis, TimeUnit.MILLISECONDS)
                .build());
    }

    @Override
    public RawCall get(final Request request) {
        return () -> client.newCall(request).execute();
    }
}
