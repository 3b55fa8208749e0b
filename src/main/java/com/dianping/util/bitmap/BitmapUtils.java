/*
 * Static Bitmap helpers that share no state: they make a view's bitmap background tile in both
 * directions, cut a centered region out of a bitmap, or compress a bitmap into a byte array.
 */
package com.dianping.util.bitmap;

import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * BitmapUtils encapsulates some utility methods of Bitmap.
 *
 */
public class BitmapUtils {
    
    /**
     * Does nothing when the view is null or its background is not a BitmapDrawable. mutate() is
     * called first so the tile mode changes this drawable only, not state it shares with other
     * drawables loaded from the same resource.
     */
    public static void setRepeatingBackground(View view) {
        if (view == null) return;
        Drawable background = view.getBackground();
        if (background == null || !(background instanceof BitmapDrawable)) return;

        BitmapDrawable bitmapDrawable = (BitmapDrawable) background;
        bitmapDrawable.mutate();
        bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    /**
     * Returns src itself when it is smaller than the target on both axes; otherwise each axis is
     * clamped separately. Example: a 100x40 source and a 60x60 target give x = 20, y = max(-10, 0)
     * = 0, and a 60x40 region.
     */
    public static Bitmap cropCenter(Bitmap src, int dstWidth, int dstHeight) {
        int w = src.getWidth();
        int h = src.getHeight();
        if (w < dstWidth && h < dstHeight) return src;

        int x = Math.max((w - dstWidth) / 2, 0);
        int y = Math.max((h - dstHeight) / 2, 0);
        int width = Math.min(w, dstWidth);
        int height = Math.min(h, dstHeight);
        return Bitmap.createBitmap(src, x, y, width, height);
    }
    
    /**
     * Returns null for null input. Compression is done before the optional recycle, so the bytes
     * are already in the stream when the bitmap is freed.
     */
    public static byte[] toByteArray(Bitmap input, Bitmap.CompressFormat format, int quality, boolean recycle) {
        if (input == null) {
            return null;
        }

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        input.compress(format, quality, os);
        if (recycle) {
            input.recycle();
        }
        byte[] output = os.toByteArray();
        try {
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }
}
