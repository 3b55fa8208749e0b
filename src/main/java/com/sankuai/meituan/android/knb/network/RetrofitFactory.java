/*
 * Builds a new Retrofit for each base URL. All of them share one URL-connection call factory and
 * one Gson converter that uses GsonHolder's ImageData-aware Gson, and both are created lazily on
 * first use.
 */
package com.sankuai.meituan.android.knb.network;

import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

public final class RetrofitFactory {

    private static RawCall.Factory callFactory;
    private static GsonConverterFactory converterFactory;

    public static Retrofit createRetrofit(String baseUrl) {
        if (callFactory == null) {
            callFactory = UrlConnectionCallFactory.create();
        }

        ensureConverter();

        return new Retrofit.Builder().baseUrl(baseUrl).callFactory(callFactory).addConverterFactory(converterFactory).build();
    }

    private static void ensureConverter() {
        if (converterFactory == null) {
            converterFactory = GsonConverterFactory.create(GsonHolder.getInstance().getGson()) ;
        }
    }
}
