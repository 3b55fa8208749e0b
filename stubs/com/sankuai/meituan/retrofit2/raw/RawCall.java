/*
 * Stand-in for the maker's fork of Retrofit (outside code that no registry serves): the transport
 * that sends a built HTTP request.
 */
package com.sankuai.meituan.retrofit2.raw;

import java.io.IOException;

public interface RawCall {
    okhttp3.Response execute() throws IOException;

    interface Factory {
        RawCall get(okhttp3.Request request);
    }
}
