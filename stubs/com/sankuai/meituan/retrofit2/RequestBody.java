/*
 * Stand-in for the maker's fork of Retrofit (outside code that no registry serves): a request's
 * bytes and their content type.
 */
package com.sankuai.meituan.retrofit2;

public final class RequestBody {
    final byte[] bytes;
    final String contentType;

    RequestBody(byte[] bytes, String contentType) {
        this.bytes = bytes;
        this.contentType = contentType;
    }
}
