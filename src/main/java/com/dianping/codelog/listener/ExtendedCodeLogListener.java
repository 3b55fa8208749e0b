package com.dianping.codelog.listener;

/**
 * A listener that is also told whether the logging class is a Throwable.
 */
public interface ExtendedCodeLogListener extends CodeLogListener {
    void onInfo(String level, String className, String message, boolean isThrowable);

    void onError(String level, String className, String message, boolean isThrowable);
}
