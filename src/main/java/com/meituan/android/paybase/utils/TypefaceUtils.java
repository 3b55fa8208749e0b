package com.meituan.android.paybase.utils;

import android.content.Context;
import android.graphics.Typeface;

public final class TypefaceUtils {
    private TypefaceUtils() {
    }

    /** The typeface the payment screens show numbers to read in: the system's bold condensed sans. */
    public static Typeface getTypeface(Context context) {
        return Typeface.create("sans-serif-condensed", Typeface.BOLD);
    }
}
