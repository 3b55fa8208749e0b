package com.sankuai.meituan.android.knb.network;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * The network loader's interceptor, on each request the web view hands it while AppMock is on.
 * The mock tool that would answer in the server's place is not part of this app, so each request
 * goes on to the network as it is.
 */
public class RequestInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
