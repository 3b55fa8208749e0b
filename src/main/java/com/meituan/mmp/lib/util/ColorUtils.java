/*
 * Converts color strings to Android ARGB ints. parseColor accepts anything Color.parseColor does,
 * plus the "#rgb" shorthand, and falls back to a default. parseArgbColor reads "#RRGGBBAA", with
 * alpha last.
 */
package com.meituan.mmp.lib.util;

import android.graphics.Color;
import android.text.TextUtils;

import com.meituan.mmp.lib.log.Logger;

public class ColorUtils {
    private ColorUtils() {
    }

    public static int parseColor(String value) {
        // With no default given, any failure yields 0, which is fully transparent.
        return parseColor(value, 0);
    }

    public static int parseColor(String value, int def) {
        if (TextUtils.isEmpty(value)) {
            return def;
        }
        // The shorthand doubles each digit: "#f0a" becomes "#ff00aa".
        if (value.charAt(0) == '#' && value.length() == 4) {
            char c1 = value.charAt(1);
            char c2 = value.charAt(2);
            char c3 = value.charAt(3);
            try {
                return Color.parseColor("#" + c1 + c1 + c2 + c2 + c3 + c3);
            } catch (Exception e) {
                return def;
            }
        }
        try {
            return Color.parseColor(value);
        } catch (Exception e) {
            return def;
        }
    }


    public static int parseArgbColor(String value) {
        if (TextUtils.isEmpty(value)) {
            return Color.TRANSPARENT;
        } else if (value.charAt(0) == '#' && value.length() == 9) {
            // Moves alpha from last to first: "#FF000080" gives lo 0xFF0000 and hi 0x80, so the
            // result is 0x80FF0000. Non-hex digits throw NumberFormatException here rather than
            // falling back to a default.
            long lo = Long.parseLong(value.substring(1, 7), 16);
            long hi = Long.parseLong(value.substring(7, 9), 16);
            return (int) ((hi << 24) | lo);
        } else if (value.length() == 7) {
            return Color.parseColor(value);
        } else {
            Logger.error(String.format("Unknown color %s", value));
            return Color.TRANSPARENT;
        }
    }
}
