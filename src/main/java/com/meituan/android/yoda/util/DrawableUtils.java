/*
 * Loads images into views with Picasso under one shared tag, so init and release resume or cancel
 * every load made through loadImage at once. It also turns bitmaps and drawables into each other,
 * with tinting.
 */
package com.meituan.android.yoda.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.meituan.android.yoda.config.env.EnvironmentHolder;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

public class DrawableUtils {
    private static final Object TAG = DrawableUtils.class;

    /** Lets the screen's image loads run. */
    public static void init() {
        Picasso.with(EnvironmentHolder.getInstance().getContext()).resumeTag(TAG);
    }

    /** Stops the screen's image loads. */
    public static void release() {
        Picasso.with(EnvironmentHolder.getInstance().getContext()).cancelTag(TAG);
    }

    /** Loads the image into the view while the view is still there. */
    public static void loadImage(String url, WeakReference<ImageView> view) {
        ImageView target = view.get();
        if (target != null && !TextUtils.isEmpty(url)) {
            // The weak reference lets a closed screen's view be collected; when the view is gone
            // or the URL is empty, nothing loads.
            Picasso.with(target.getContext()).load(url).tag(TAG).into(target);
        }
    }

    /** The bitmap in the given colour, keeping its shape. */
    public static Drawable tint(Bitmap bitmap, int color) {
        BitmapDrawable drawable = new BitmapDrawable(EnvironmentHolder.getInstance().getContext().getResources(), bitmap);
        // SRC_IN keeps the bitmap's alpha and replaces its colours, so the shape shows in the one
        // colour.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // The drawable's own bitmap is returned, not a copy.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, so the size is at least 1x1 px; drawing also
        // resets the drawable's bounds to the canvas.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1), Math.max(drawable.getIntrinsicHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
