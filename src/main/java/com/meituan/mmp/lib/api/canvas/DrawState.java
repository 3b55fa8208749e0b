package com.meituan.mmp.lib.api.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * The paints and helpers one pass of a canvas's commands shares. maskPaint, when set, paints
 * cleared areas instead of making them transparent.
 */
public class DrawState {
    public interface ImageLoader {
        /** A new bitmap for the source, or null; the caller recycles it. */
        Bitmap loadBitmap(Context context, String src);
    }

    public final Context context;
    public final ImageLoader imageLoader;
    public final CanvasPaint fillPaint = new CanvasPaint(Paint.Style.FILL);
    public final CanvasPaint strokePaint = new CanvasPaint(Paint.Style.STROKE);
    public final Paint clearPaint = new Paint();
    public Paint maskPaint;

    public DrawState(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }
}
