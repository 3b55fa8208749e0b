/*
 * Stand-in for the maker's fork of Retrofit (outside code that no registry serves): reads a JSON
 * response body into the method's type with Gson.
 */
package com.sankuai.meituan.retrofit2.converter.gson;

import com.google.gson.Gson;
import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

public final class GsonConverterFactory extends Converter.Factory {
    private final Gson gson;

    private GsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static GsonConverterFactory create(Gson gson) {
        return new GsonConverterFactory(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        return body -> {
            try (Reader reader = new InputStreamReader(body.source(), StandardCharsets.UTF_8)) {
                return gson.fromJson(reader, type);
            }
        };
    }
}
