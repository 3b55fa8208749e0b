package com.dianping.networklog;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the network log service: it keeps what it is given here, in memory, and uploads
 * nothing, since its upload server cannot be had.
 */
public class NetworkLog {
    /** Written lines as "type: text", oldest first. */
    public static final List<String> lines = new ArrayList<>();

    public static void init(Context context, int appId) {
    }

    public static synchronized void write(String text, int type) {
        lines.add(type + ": " + text);
    }
}
