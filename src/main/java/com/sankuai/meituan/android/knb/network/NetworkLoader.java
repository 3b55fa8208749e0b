/*
 * Lets a WebView fetch resources through OkHttp. loadResponse replays a request's method, URL and
 * headers on a shared client and turns a successful reply into a WebResourceResponse. Unsuccessful
 * replies and body-carrying methods yield null, so the WebView handles them.
 */
package com.sankuai.meituan.android.knb.network;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class NetworkLoader {

    /**
     * Written by DebugMenu's option 3; nothing in this class reads it.
     */
    public static boolean enabled;

    /**
     * volatile so the double-checked locking in getClient publishes a fully built client.
     */
    private static volatile OkHttpClient client;

    /**
     * IOExceptions from the network call propagate to the caller.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static WebResourceResponse loadResponse(WebResourceRequest request) throws IOException {
        // POST, PUT and PATCH return null so the WebView loads them itself, since
        // WebResourceRequest carries no body.
        if ("post".equalsIgnoreCase(request.getMethod()) || "put".equalsIgnoreCase(request.getMethod())
                || "patch".equalsIgnoreCase(request.getMethod())) {
            return null;
        }

        OkHttpClient client = getClient();

        Headers.Builder headersBuilder = new Headers.Builder();

        if (request.getRequestHeaders() != null) {
            for (Map.Entry<String, String> entry : request.getRequestHeaders().entrySet()) {
                headersBuilder.add(entry.getKey(), entry.getValue());
            }
        }

        Request okRequest = new Request.Builder().headers(headersBuilder.build()).url(request.getUrl().toString()).method(request.getMethod(), (RequestBody) null).build();

        // execute blocks the calling thread until the response arrives.
        Response resp = client.newCall(okRequest).execute();

        if (resp != null && resp.isSuccessful()) {
            Headers headers = resp.headers();

            Map<String, String> header = new HashMap<>();

            int count = headers.size();

            // Used when the response has no usable Content-Type header.
            String contentType = "text/plain";

            for (int i = 0; i < count; i++) {
                String name = headers.name(i);
                String value = headers.value(i);

                if ("Content-Type".equalsIgnoreCase(name) && !TextUtils.isEmpty(value)) {
                    // Drops parameters, for example "text/html; charset=gbk" becomes "text/html";
                    // the encoding passed on is fixed to UTF-8 regardless.
                    int pos = value.indexOf(";");

                    if (pos > 0) {
                        contentType = value.substring(0, pos);
                    } else {
                        contentType = value;
                    }
                }

                // Repeated header names collapse, with later values overwriting earlier ones in
                // the map.
                header.put(name, value);
            }

            // The body stream is handed to the WebView response and is not closed here.
            return new WebResourceResponse(contentType, "UTF-8", resp.code(), resp.message(), header, resp.body().byteStream());
        }

        // Closing the body of an unsuccessful response releases its connection.
        if (resp != null && resp.body() != null) {
            resp.body().close();
        }

        return null;
    }

    public static OkHttpClient getClient() {
        if (client == null) {
            synchronized (NetworkLoader.class) {
                if (client == null) {
                    client = new OkHttpClient();
                    // The interceptor is added once, inside the lock, when the client is created.
                    client.interceptors().add(new RequestInterceptor());
                }
            }
        }

        return client;
    }
}
