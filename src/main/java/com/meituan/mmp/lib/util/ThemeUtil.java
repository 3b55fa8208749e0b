package com.meituan.mmp.lib.util;

/**
 * The host's theme: this app's bars are light.
 */
public class ThemeUtil {
    public static boolean isLightTheme() {
        return true;
    }
}
