/*
 * Subclass of g_2 whose a(T) and o_() do nothing. Only a(Throwable) acts, passing the error to
 * Logger.log.
 */
package com.dianping.nvtunnelkit.common;

import com.dianping.nvtunnelkit.log.Logger;

import e.g_2;

public class ErrorLoggingSubscriber<T> extends g_2<T> {
    @Override
    public void a(T t) {

    }

    @Override
    public void o_() {

    }

    @Override
    public void a(Throwable e) {
        Logger.log(e);
    }
}
