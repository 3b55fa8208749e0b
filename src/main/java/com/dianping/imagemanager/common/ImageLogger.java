package com.dianping.imagemanager.common;

import com.dianping.util.Logger;

/**
 * Logs an event of the image environment with its detail.
 */
public class ImageLogger {

    public static void log(String event, String detail) {
        Logger.debug("ImageLogger", event + " " + detail);
    }
}
