/*
 * Stand-in for the maker's fork of Retrofit (outside code that no registry serves): the plain
 * transport, handed on to OkHttp.
 */
package com.sankuai.meituan.retrofit2.callfactory.urlconnection;

import com.sankuai.meituan.retrofit2.raw.RawCall;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class UrlConnectionCallFactory implements RawCall.Factory {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private UrlConnectionCallFactory() {
    }

    public static UrlConnectionCallFactory create() {
        return new UrlConnectionCallFactory();
    }

    @Override
    public RawCall get(final Request request) {
        return () -> CLIENT.newCall(request).execute();
    }
}
