/*
 * Turns a Retrofit service interface into one whose methods send their request at once and report
 * only through a ResultCallback. Each create() builds its own Retrofit with two custom parts: a
 * call adapter that hands every call to send(), and a converter that unpacks the answer's JSON
 * envelope into the declared type or an ApiException. A reflection proxy around the Retrofit
 * service fills in null map arguments before each call. send() posts each outcome to the main
 * thread, where onSuccess or onError is always followed by onFinish.
 */
package com.meituan.android.paybase.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.android.paybase.config.AppContextHolder;
import com.meituan.android.paybase.utils.GsonProvider;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The payment library's request client. A service made by create() sends each call at once on the
 * payment host and reports it to the callback under the given request code, on the main thread:
 * onStart2, then onSuccess with the answer's "data" or onError (an ApiException for the answer's
 * "error"), then onFinish. The service's methods are declared with the answer's type.
 */
public class PayApiClient {
    /**
     * One shared client; it keeps no per-request state, since every create() builds a separate
     * Retrofit.
     */
    private static final PayApiClient INSTANCE = new PayApiClient();
    /**
     * Bound to the main looper, so whatever thread Retrofit reports on, the posted callbacks run
     * on the main thread.
     */
    private static final Handler MAIN_THREAD = new Handler(Looper.getMainLooper());

    public static PayApiClient getInstance() {
        return INSTANCE;
    }

    /**
     * The callback and request code are captured by the adapter, so every method of the returned
     * service reports to this same callback under this same code.
     */
    public <T> T create(Class<T> service, final ResultCallback callback, final int requestCode) {
        final T requests = new Retrofit.Builder()
                .baseUrl(AppContextHolder.getInstance().getPayHost() + "/")
                .addCallAdapterFactory(new CallAdapter.Factory() {
                    @Override
                    public CallAdapter<?, ?> get(final Type returnType, Annotation[] annotations, Retrofit retrofit) {
                        return new CallAdapter<Object, Object>() {
                            @Override
                            public Type responseType() {
                                // The method's declared return type itself is the answer type, so
                                // a method declared as Map<String, String> has the converter asked
                                // for exactly that type.
                                return returnType;
                            }

                            @Override
                            public Object adapt(Call<Object> call) {
                                // The request starts as soon as the service method is called, and
                                // the method returns null, so the answer reaches the caller only
                                // through the callback.
                                send(call, callback, requestCode);
                                return null;
                            }
                        };
                    }
                })
                .addConverterFactory(new Converter.Factory() {
                    @Override
                    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
                        return body -> {
                            // Example: {"data":{"password_token":"t"}} read as Map<String, String>
                            // gives a one-entry map; a body that is not a JSON object counts as an
                            // empty object, with neither key, so it yields null data.
                            JsonElement answer = new JsonParser().parse(body.string());
                            JsonObject object = answer.isJsonObject() ? answer.getAsJsonObject() : new JsonObject();
                            if (object.has("error")) {
                                // Throwing from the converter makes Retrofit report the call as
                                // failed with this exception, so it arrives in onError rather than
                                // onSuccess.
                                throw new ApiException(object.get("error"));
                            }
                            return GsonProvider.getGson().fromJson(object.get("data"), type);
                        };
                    }
                })
                .build()
                .create(service);
        // A null parameter map is sent as no parameters.
        return service.cast(Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) -> {
            // Retrofit rejects a null @FieldMap argument, so each null argument whose parameter
            // type is a Map becomes an empty map; args itself is null for a method with no
            // parameters.
            for (int i = 0; args != null && i < args.length; i++) {
                if (args[i] == null && Map.class.isAssignableFrom(method.getParameterTypes()[i])) {
                    args[i] = Collections.emptyMap();
                }
            }
            try {
                return method.invoke(requests, args);
            } catch (InvocationTargetException e) {
                // Unwrapping lets the caller see the exception the Retrofit service threw, not the
                // reflection wrapper.
                throw e.getCause();
            }
        }));
    }

    private static void send(Call<Object> call, final ResultCallback callback, final int requestCode) {
        // onStart2 runs synchronously on the caller's thread, before the request is queued.
        callback.onStart2(requestCode);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                MAIN_THREAD.post(() -> {
                    if (response.isSuccessful()) {
                        callback.onSuccess(requestCode, response.body());
                    } else {
                        // A non-2xx status has no converted body, so it is reported as an
                        // IOException naming the status, such as "HTTP 500".
                        callback.onError(requestCode, new IOException("HTTP " + response.code()));
                    }
                    callback.onFinish(requestCode);
                });
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                MAIN_THREAD.post(() -> {
                    // A Throwable that is not an Exception, such as an Error, is wrapped in an
                    // IOException so onError always receives an Exception.
                    callback.onError(requestCode, t instanceof Exception ? (Exception) t : new IOException(t));
                    callback.onFinish(requestCode);
                });
            }
        });
    }
}
