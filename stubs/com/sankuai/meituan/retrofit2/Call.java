/*
 * Stand-in for the maker's fork of Retrofit (outside code that no registry serves): one request of
 * a service method, sent now or in the background.
 */
package com.sankuai.meituan.retrofit2;

import java.io.IOException;

public interface Call<T> {
    Response<T> execute() throws IOException;

    /** Sends the request in the background and answers the callback on the main thread. */
    void enqueue(Callback<T> callback);
}
