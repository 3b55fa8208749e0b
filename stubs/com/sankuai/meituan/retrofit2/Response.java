/*
 * Stand-in for the maker's fork of Retrofit (outside code that no registry serves): a call's
 * answer; its body is converted only for a 2xx status, and null otherwise.
 */
package com.sankuai.meituan.retrofit2;

import java.util.List;

public final class Response<T> {
    private final int code;
    private final String message;
    private final List<Header> headers;
    private final T body;

    Response(int code, String message, List<Header> headers, T body) {
        this.code = code;
        this.message = message;
        this.headers = headers;
        this.body = body;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    public List<Header> headers() {
        return headers;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public T body() {
        return body;
    }
}
