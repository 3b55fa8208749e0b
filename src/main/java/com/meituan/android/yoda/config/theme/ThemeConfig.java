package com.meituan.android.yoda.config.theme;

/**
 * The colours the SMS screen draws with; this app keeps the default theme.
 */
public class ThemeConfig {
    private static final ThemeConfig INSTANCE = new ThemeConfig();

    public static ThemeConfig getInstance() {
        return INSTANCE;
    }

    public boolean isDefaultTheme() {
        return true;
    }

    public int getArrowColor() {
        return 0xFF999999;
    }

    public int getTipTextColor() {
        return 0xFF3F88F5;
    }
}
