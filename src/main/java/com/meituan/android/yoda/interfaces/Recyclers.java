package com.meituan.android.yoda.interfaces;

import android.graphics.drawable.Drawable;

import com.meituan.android.yoda.widget.drawable.LoadingDrawable;

/**
 * Releases what a screen's views hold when the screen goes.
 */
public interface Recyclers {
    class DrawableRecycler {
        /** Stops a loading drawable's animation. */
        public static void recycle(Drawable drawable) {
            if (drawable instanceof LoadingDrawable) {
                ((LoadingDrawable) drawable).setRunning(false);
            }
        }
    }
}
