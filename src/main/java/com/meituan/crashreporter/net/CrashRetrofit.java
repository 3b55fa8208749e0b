/*
 * Holds one lazily created Retrofit client, built with the shared call factory from
 * CallFactoryHolder and a Gson converter, and turns a request body into a crash-upload call.
 */
package com.meituan.crashreporter.net;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;
import com.sankuai.meituan.retrofit2.http.Body;

public class CrashRetrofit {
    private static CrashRetrofit sInstance;
    private Retrofit retrofit;

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized CrashRetrofit getInstance() {
        if (sInstance == null) {
            sInstance = new CrashRetrofit();
        }
        return sInstance;
    }

    private CrashRetrofit() {
        retrofit = new Retrofit.Builder()
                .baseUrl("https://report.example/")
                .callFactory(CallFactoryHolder.getCallFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Builds the service proxy on each call and returns an unexecuted Call; the caller must
     * execute or enqueue it.
     */
    public Call<Object> postCrashData(@Body RequestBody body) {
        CrashRetrofitService crashRetrofitService = retrofit.create(CrashRetrofitService.class);
        return crashRetrofitService.postCrashData("http://collect.example/data/collect.json", body);
    }
}
