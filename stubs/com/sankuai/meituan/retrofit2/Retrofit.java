/*
 * Stand-in for the maker's fork of Retrofit (outside code that no registry serves): makes a
 * service interface whose methods (@GET or @POST, an @Url, a @Body, a @QueryMap) return calls that
 * go through the call factory, their bodies turned by the first converter factory that takes the
 * type. A Call<ResponseBody> gets the body as it came.
 */
package com.sankuai.meituan.retrofit2;

import android.os.Handler;
import android.os.Looper;

import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.QueryMap;
import com.sankuai.meituan.retrofit2.http.Url;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;

public final class Retrofit {
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    private final HttpUrl baseUrl;
    private final RawCall.Factory callFactory;
    private final List<Converter.Factory> converterFactories;

    private Retrofit(Builder builder) {
        baseUrl = HttpUrl.get(builder.baseUrl);
        callFactory = builder.callFactory;
        converterFactories = builder.converterFactories;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (proxy, method, args) -> method.getDeclaringClass() == Object.class
                        ? method.invoke(this, args) : new ServiceCall<>(method, args));
    }

    @SuppressWarnings("unchecked")
    private Request request(Method method, Object[] args) throws IOException {
        HttpUrl url = baseUrl;
        okhttp3.RequestBody body = null;
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; args != null && i < args.length; i++) {
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof Url) {
                    url = baseUrl.resolve((String) args[i]);
                } else if (annotation instanceof QueryMap && args[i] != null) {
                    HttpUrl.Builder query = url.newBuilder();
                    for (Map.Entry<String, String> entry : ((Map<String, String>) args[i]).entrySet()) {
                        if (((QueryMap) annotation).encoded()) {
                            query.addEncodedQueryParameter(entry.getKey(), entry.getValue());
                        } else {
                            query.addQueryParameter(entry.getKey(), entry.getValue());
                        }
                    }
                    url = query.build();
                } else if (annotation instanceof Body) {
                    RequestBody converted = requestBody(method.getGenericParameterTypes()[i], annotations[i], method.getAnnotations(), args[i]);
                    body = okhttp3.RequestBody.create(MediaType.parse(converted.contentType), converted.bytes);
                }
            }
        }
        if (url == null) {
            throw new IOException("no http address for " + method.getName());
        }
        boolean post = method.isAnnotationPresent(POST.class);
        if (!post && !method.isAnnotationPresent(GET.class)) {
            throw new IllegalArgumentException(method.getName() + " has no @GET or @POST");
        }
        return new Request.Builder().url(url)
                .method(post ? "POST" : "GET", post && body == null ? okhttp3.RequestBody.create(null, new byte[0]) : body)
                .build();
    }

    @SuppressWarnings("unchecked")
    private RequestBody requestBody(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Object value) throws IOException {
        for (Converter.Factory factory : converterFactories) {
            Converter<Object, RequestBody> converter = (Converter<Object, RequestBody>) factory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, this);
            if (converter != null) {
                return converter.convert(value);
            }
        }
        throw new IllegalArgumentException("no converter for a body of " + type);
    }

    private Object responseBody(Method method, ResponseBody body) throws IOException {
        Type type = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
        if (type == ResponseBody.class) {
            return body;
        }
        for (Converter.Factory factory : converterFactories) {
            Converter<ResponseBody, ?> converter = factory.responseBodyConverter(type, method.getAnnotations(), this);
            if (converter != null) {
                return converter.convert(body);
            }
        }
        throw new IllegalArgumentException("no converter for a response of " + type);
    }

    private final class ServiceCall<T> implements Call<T> {
        private final Method method;
        private final Object[] args;

        ServiceCall(Method method, Object[] args) {
            this.method = method;
            this.args = args;
        }

        /**
         * This stub sends a new request each time execute is called on the same call, unlike
         * Retrofit, which throws IllegalStateException when a call is executed a second time.
         */
        @Override
        @SuppressWarnings("unchecked")
        public Response<T> execute() throws IOException {
            okhttp3.Response raw = callFactory.get(request(method, args)).execute();
            List<Header> headers = new ArrayList<>();
            for (int i = 0; i < raw.headers().size(); i++) {
                headers.add(new Header(raw.headers().name(i), raw.headers().value(i)));
            }
            T body = null;
            if (raw.isSuccessful()) {
                body = (T) responseBody(method, new ResponseBody(raw.body()));
            } else {
                // A status outside 2xx closes the body here and keeps none of it, whereas Retrofit
                // keeps that body as the response's error body.
                raw.close();
            }
            return new Response<>(raw.code(), raw.message(), headers, body);
        }

        @Override
        public void enqueue(final Callback<T> callback) {
            final Handler main = new Handler(Looper.getMainLooper());
            BACKGROUND.execute(() -> {
                try {
                    final Response<T> response = execute();
                    main.post(() -> callback.onResponse(this, response));
                } catch (final Throwable t) {
                    main.post(() -> callback.onFailure(this, t));
                }
            });
        }
    }

    public static final class Builder {
        private String baseUrl;
        private RawCall.Factory callFactory;
        private final List<Converter.Factory> converterFactories = new ArrayList<>();

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder callFactory(RawCall.Factory callFactory) {
            this.callFactory = callFactory;
            return this;
        }

        public Builder addConverterFactory(Converter.Factory factory) {
            converterFactories.add(factory);
            return this;
        }

        /**
         * No call factory is filled in here, so one must be set before any call runs; Retrofit
         * instead falls back to a new OkHttpClient and refuses with IllegalStateException to build
         * without a base URL.
         */
        public Retrofit build() {
            return new Retrofit(this);
        }
    }
}
