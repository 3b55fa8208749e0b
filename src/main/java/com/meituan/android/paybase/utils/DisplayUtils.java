package com.meituan.android.paybase.utils;

import android.content.Context;

public final class DisplayUtils {
    private DisplayUtils() {
    }

    /** Density-independent pixels in the screen's pixels, rounded. */
    public static int dip2px(Context context, float dip) {
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }
}
