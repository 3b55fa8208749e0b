package com.meituan.android.yoda.config.ui;

import android.graphics.drawable.Drawable;

/**
 * The look the host app gives the verification screens. This app gives none, so each screen uses
 * its own texts and images.
 */
public class ResourceConfig {
    private static final Theme THEME = new Theme();

    public static Theme getTheme() {
        return THEME;
    }

    public static class Theme {
        String sliderText;
        Drawable greenBlockDrawable;
        Drawable failedBlockDrawable;
        Drawable failedGreenDrawable;
        Drawable sliderBlockDrawable;
        Drawable successBlockDrawable;
        boolean tinted;
        Integer tintColor;
        int textColor = 0xFF3F88F5;
        int themeColor = 0xFF3F88F5;

        /** The verification screen's title. */
        public String getTitle() {
            return "安全验证";
        }

        /** The colour of chosen items and of links. */
        public int getThemeColor() {
            return themeColor;
        }

        public int getLoadingColor() {
            return themeColor;
        }

        /** Whether the screens keep their own colours. */
        public boolean usesDefaultColor() {
            return true;
        }

        /** The colour of a dialog's text buttons. */
        public int getTextColor() {
            return textColor;
        }

        public String getSliderText() {
            return sliderText;
        }

        public Drawable getGreenBlockDrawable() {
            return greenBlockDrawable;
        }

        public Drawable getFailedBlockDrawable() {
            return failedBlockDrawable;
        }

        public Drawable getFailedGreenDrawable() {
            return failedGreenDrawable;
        }

        public Drawable getSliderBlockDrawable() {
            return sliderBlockDrawable;
        }

        public Drawable getSuccessBlockDrawable() {
            return successBlockDrawable;
        }

        public boolean isTinted() {
            return tinted;
        }

        public boolean hasTintColor() {
            return tintColor != null;
        }

        public int getTintColor() {
            return tintColor == null ? 0 : tintColor;
        }
    }
}
