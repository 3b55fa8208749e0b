package com.dianping.codelog;

/**
 * Told of each log line, whatever its level.
 */
public interface CodeLogCallback {
    void onLog(String level, String className, String message);
}
