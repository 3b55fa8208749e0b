package com.dianping.imagemanager.utils;

import com.dianping.util.Logger;

/**
 * The image library's monitor reports: a command with its code, request and response sizes and
 * elapsed time, and the source that asked for it, written to the app's log.
 */
public class ImageMonitor {

    public static void report(String command, int code, int requestBytes, int responseBytes, int elapsedTime) {
        reportWithSource(command, code, requestBytes, responseBytes, elapsedTime, null);
    }

    public static void reportWithSource(String command, int code, int requestBytes, int responseBytes, int elapsedTime, String source) {
        Logger.info("ImageMonitor", command + " code=" + code + " request=" + requestBytes + " response=" + responseBytes
                + " time=" + elapsedTime + (source == null ? "" : " source=" + source));
    }
}
