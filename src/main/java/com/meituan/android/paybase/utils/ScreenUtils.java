/*
 * Returns the default display's height in pixels, taken from DisplayMetrics filled in through the
 * WindowManager of the given context.
 */
package com.meituan.android.paybase.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public final class ScreenUtils {


    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    private ScreenUtils() {
    }
}
