package com.dianping.nvnetwork;

/**
 * Sees each request on its way out and may change it, or answer it itself.
 */
public interface Interceptor {
    NetworkResponse intercept(Chain chain);

    interface Chain {
        Request request();

        NetworkResponse proceed(Request request);
    }
}
