/*
 * The Builder sorts interceptors into two lists and build joins them, plain ones first. exec
 * starts a chain at index 0; each chain's proceed hands the request to the interceptor at its
 * index, wrapped in a chain one index further, and once past the end calls send. Responses travel
 * back through the interceptors in reverse, so each may change the request going down and the
 * response coming up.
 */
package com.dianping.nvnetwork;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends requests straight over HTTP, through the interceptors in the order they were added (the
 * network interceptors last). exec blocks; callers run it off the main thread.
 */
public class NVDefaultNetworkService {
    private final List<Interceptor> interceptors;

    private NVDefaultNetworkService(List<Interceptor> interceptors) {
        this.interceptors = interceptors;
    }

    public NetworkResponse exec(Request request) {
        return new RealChain(0, request).proceed(request);
    }

    private class RealChain implements Interceptor.Chain {
        private final int index;
        private final Request request;

        RealChain(int index, Request request) {
            this.index = index;
            this.request = request;
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public NetworkResponse proceed(Request next) {
            // With interceptors A and B: proceed at 0 calls A with a chain at 1; A's proceed calls
            // B with a chain at 2; B's proceed reaches send. An interceptor that returns without
            // calling proceed answers the request itself and nothing after it runs.
            if (index < interceptors.size()) {
                return interceptors.get(index).intercept(new RealChain(index + 1, next));
            }
            return send(next);
        }
    }

    private static NetworkResponse send(Request request) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.url()).openConnection();
            connection.setRequestMethod(request.method());
            // The one timeout, in milliseconds, bounds both connecting and each read.
            connection.setConnectTimeout(request.timeout());
            connection.setReadTimeout(request.timeout());
            for (Map.Entry<String, String> header : request.headers().entrySet()) {
                // Headers with null values are left out of the connection.
                if (header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // The body stream is copied to the connection, and the connection's output stream is
            // closed before the response code is read; the request's own stream is not closed
            // here.
            if (request.input() != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                copy(request.input(), out);
                out.close();
            }
            int code = connection.getResponseCode();
            // HttpURLConnection's getInputStream throws for error codes, so for 400 and above the
            // body comes from the error stream, which may be null, hence the check below.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                copy(in, body);
                in.close();
            }
            HashMap<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // The null key carries the status line and is dropped; names are lower-cased and
                // only the first value is kept, so two "Set-Cookie" lines leave one under
                // "set-cookie".
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
                }
            }
            return new NetworkResponse.Builder().statusCode(code).headers(headers).result(body.toByteArray()).build();
        } catch (IOException e) {
            // Any I/O failure, connecting, timing out or reading, becomes code -100 with the
            // exception as the error.
            return new NetworkResponse.Builder().statusCode(-100).error(e).build();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // read returns -1 at end of stream, which ends the loop.
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
    }

    public static class Builder {
        private final List<Interceptor> interceptors = new ArrayList<>();
        private final List<Interceptor> networkInterceptors = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addInterceptor(Interceptor interceptor) {
            // NetworkInterceptor instances go to their own list, so they run after every plain
            // interceptor whatever order they were added in.
            if (interceptor instanceof NetworkInterceptor) {
                networkInterceptors.add(interceptor);
            } else {
                interceptors.add(interceptor);
            }
            return this;
        }

        public NVDefaultNetworkService build() {
            // A copy, so adding to this builder later leaves services already built unchanged.
            List<Interceptor> all = new ArrayList<>(interceptors);
            all.addAll(networkInterceptors);
            return new NVDefaultNetworkService(all);
        }
    }
}
