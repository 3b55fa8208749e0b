/*
 * Lazily creates one Gson-backed converter factory from a default GsonBuilder and shares it with
 * callers such as the download Retrofit client. The null check is repeated inside the class lock,
 * so a caller that waited on the lock reuses the factory made by the caller before it.
 */
package com.meituan.android.downloadmanager.retrofit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;

public class GsonConverterProvider {

    private static Converter.Factory converterFactory;

    public static Converter.Factory getConverterFactory() {
        if (converterFactory == null) {
            synchronized (GsonConverterProvider.class) {
                if (converterFactory == null) {
                    converterFactory = GsonConverterFactory.create(createGson());
                }
            }
        }
        return converterFactory;
    }

    public static Gson createGson() {
        return new GsonBuilder().create();
    }
}
