package com.meituan.android.paybase.idcard.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.meituan.android.paybase.R;
import com.meituan.android.paybase.idcard.bean.AuthenticationInfo;

/**
 * The colours of the ID card check's pages: the primary one for buttons and the name, the secondary
 * and tertiary ones for the steps. apply() takes the server's colours, or the defaults where it
 * gives none.
 */
public final class CustomColorHelper {
    private static int primaryColor = Color.parseColor("#FF9900");
    private static int secondaryColor = Color.parseColor("#FFB84D");
    private static int tertiaryColor = Color.parseColor("#FFE0B2");

    private CustomColorHelper() {
    }

    public static void apply(Context context, AuthenticationInfo.CustomColorInfo info) {
        primaryColor = parse(info == null ? null : info.getPrimaryColor(), context.getResources().getColor(R.color.paybase__ocr_color_primary));
        secondaryColor = parse(info == null ? null : info.getSecondaryColor(), context.getResources().getColor(R.color.paybase__ocr_color_secondary));
        tertiaryColor = parse(info == null ? null : info.getTertiaryColor(), context.getResources().getColor(R.color.paybase__ocr_color_tertiary));
    }

    private static int parse(String color, int fallback) {
        try {
            return TextUtils.isEmpty(color) ? fallback : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    public static int getPrimaryColor() {
        return primaryColor;
    }

    public static int getSecondaryColor() {
        return secondaryColor;
    }

    public static int getTertiaryColor() {
        return tertiaryColor;
    }
}
