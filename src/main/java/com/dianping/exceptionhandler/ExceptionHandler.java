package com.dianping.exceptionhandler;

public class ExceptionHandler {
    /**
     * Tells whether this process and thread may handle an exception.
     */
    public interface Callback {
        boolean handlerExceptionAble();
    }
}
