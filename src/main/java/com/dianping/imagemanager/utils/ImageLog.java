package com.dianping.imagemanager.utils;

import com.dianping.util.Logger;

/**
 * The image library's log: each line goes to the app's Logger, tagged with the class that wrote it
 * and, where given, the event.
 */
public class ImageLog {

    public static void debug(Class<?> source, String event, String message) {
        Logger.debug(source.getSimpleName(), event + " " + message);
    }

    public static void error(Class<?> source, String event, String message) {
        Logger.error(source.getSimpleName(), event + " " + message);
    }

    public static void error(Class<?> source, String message) {
        Logger.error(source.getSimpleName(), message);
    }
}
