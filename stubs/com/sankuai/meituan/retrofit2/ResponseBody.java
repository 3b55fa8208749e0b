/*
 * Stand-in for the maker's fork of Retrofit (outside code that no registry serves): a response's
 * body, read once as a stream.
 */
package com.sankuai.meituan.retrofit2;

import java.io.InputStream;

public final class ResponseBody {
    private final okhttp3.ResponseBody body;

    ResponseBody(okhttp3.ResponseBody body) {
        this.body = body;
    }

    public InputStream source() {
        return body.byteStream();
    }

    /** -1 when the length is not known. */
    public long contentLength() {
        return body.contentLength();
    }
}
