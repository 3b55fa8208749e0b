/*
 * Stand-in for the maker's fork of Retrofit (outside code that no registry serves): makes a
 * request body of bytes.
 */
package com.sankuai.meituan.retrofit2;

public final class RequestBodyBuilder {
    private RequestBodyBuilder() {
    }

    public static RequestBody build(byte[] bytes, String contentType) {
        return new RequestBody(bytes, contentType);
    }
}
