package com.dianping.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The last lines written through Logger, oldest first, for reports that carry recent logs.
 */
public class LogLines {
    private static final int MAX_LINES = 100;

    public static final List<String> lines = new ArrayList<>();

    static synchronized void add(String line) {
        if (lines.size() >= MAX_LINES) {
            lines.remove(0);
        }
        lines.add(line);
    }
}
