/*
 * Static argument checks that fail fast. The null checks throw NullPointerException, optionally
 * with a message, and return the checked value so a call can wrap an assignment. checkArgument
 * throws IllegalArgumentException instead.
 */
package com.dianping.videoview.proxy;

public final class Preconditions {

    public static <T> T checkNotNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }

    public static void checkAllNotNull(Object... objects) {
        // Stops at the first null element; a null varargs array makes the loop itself throw.
        for (Object obj : objects) {
            if (obj == null) {
                throw new NullPointerException();
            }
        }
    }

    public static <T> T checkNotNull(T obj, String errorMessage) {
        if (obj == null) {
            throw new NullPointerException(errorMessage);
        }
        return obj;
    }

    static void checkArgument(boolean expression, String errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(errorMessage);
        }
    }
}
