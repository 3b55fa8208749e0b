/*
 * Builds the duration string from whole seconds, dropping leftover milliseconds.
 */
package com.meituan.mmp.lib.util;

import java.util.Formatter;
import java.util.Locale;

/**
 * Formats a duration in milliseconds as mm:ss, or h:mm:ss when it has hours.
 */
public class TimeFormatter {
    public static String formatDuration(final long duration) {
        // Zero, negative and durations of a day or more (86,400,000 ms) all give 00:00.
        if (duration <= 0 || duration >= 1000 * 60 * 60 * 24) {
            return "00:00";
        }

        long s = duration / 1000;
        long ss = s % 60;
        long mu = s / 60 % 60;
        long hh = s / 3600;

        StringBuilder stringBuilder = new StringBuilder();
        Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());
        // 3,725,000 ms gives s=3725, hh=1, mu=2, ss=5, so "1:02:05".
        if (hh > 0) {
            return formatter.format("%d:%02d:%02d", hh, mu, ss).toString();
        } else {
            return formatter.format("%02d:%02d", mu, ss).toString();
        }
    }
}
