/*
 * Built only through the Builder; newBuilder seeds a builder with every field of an existing
 * request, which is how an interceptor derives a changed request to pass on. The method defaults
 * to GET and the timeout to 15000 ms.
 */
package com.dianping.nvnetwork;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request: URL, method, headers, an optional body and a timeout in milliseconds.
 */
public class Request {
    private final String url;
    private final String method;
    private final HashMap<String, String> headers;
    private final InputStream input;
    private final int timeout;

    private Request(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        // Headers are copied, so changing the builder after build leaves this request alone; the
        // getter returns this map itself.
        this.headers = new HashMap<>(builder.headers);
        this.input = builder.input;
        this.timeout = builder.timeout;
    }

    public String url() {
        return url;
    }

    public String method() {
        return method;
    }

    public HashMap<String, String> headers() {
        return headers;
    }

    public InputStream input() {
        return input;
    }

    public int timeout() {
        return timeout;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder {
        private String url;
        private String method = "GET";
        private final Map<String, String> headers = new HashMap<>();
        private InputStream input;
        private int timeout = 15000;

        public Builder() {
        }

        private Builder(Request request) {
            url = request.url;
            method = request.method;
            headers.putAll(request.headers);
            // The same stream object is shared with the derived request, so both read from one
            // position.
            input = request.input;
            timeout = request.timeout;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder addHeaders(String name, String value) {
            // Keys are compared exactly, so a name differing only in case adds a second header
            // instead of replacing the first.
            headers.put(name, value);
            return this;
        }

        public Builder input(InputStream input) {
            this.input = input;
            return this;
        }

        public Builder timeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
