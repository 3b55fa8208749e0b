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
     * Set by the AppMock debug option (key 3).
     */
    public static boolean enabled;

    private static volatile OkHttpClient client;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static WebResourceResponse loadResponse(WebResourceRequest request) throws IOException {
        // POST returns null so the WebView loads it itself, since WebResourceRequest carries no
        // body.
        if ("post".equalsIgnoreCase(request.getMethod())) {
            return null;
        }

        OkHttpClient client = getClient();

        Headers.Builder headersBuilder = new Headers.Builder();

        if (request.getRequestHeaders() != null) {
            for (Map.Entry<String, String> entry : request.getRequestHeaders().entrySet()) {
                headersBuilder.a(entry.getKey(), entry.getValue());
            }
        }

        Request okRequest = new Request.Builder().a(headersBuilder.a()).a(request.getUrl().toString()).a(request.getMethod(), (RequestBody) null).a();

        Response resp = client.a(okRequest).a();

        if (resp != null && resp.d()) {
            Headers headers = resp.g();

            Map<String, String> header = new HashMap<>();

            int count = headers.a();

            String contentType = "text/plain";

            for (int i = 0; i < count; i++) {
                String name = headers.a(i);
                String value = headers.b(i);

                // Parameters after ';' are dropped: "text/html; charset=utf-8" gives "text/html".
                // Stays "text/plain" if the header is absent or empty.
                if ("Content-Type".equalsIgnoreCase(name) && !TextUtils.isEmpty(value)) {
                    int pos = value.indexOf(";");

                    // With pos > 0, a value that starts with ';' is kept whole.
                    if (pos > 0) {
                        contentType = value.substring(0, pos);
                    } else {
                        contentType = value;
                    }
                }

                header.put(name, value);
            }

            // Encoding is always reported as UTF-8, whatever charset the header named.
            return new WebResourceResponse(contentType, "UTF-8", resp.c(), resp.e(), header, resp.h().d());
        }

        // Returning null lets the caller fall back to its normal loading.
        return null;
    }

    /**
     * Creates one shared client on first use and attaches a RequestInterceptor to it.
     */
    public static OkHttpClient getClient() {
        if (client == null) {
            synchronized (NetworkLoader.class) {
                if (client == null) {
                    client = new OkHttpClient();
                    client.u().add(new RequestInterceptor());
                }
            }
        }

        return client;
    }
}
