/*
 * Draws a named image for the "drawImage" command. The source string is resolved through the
 * state's imageLoader and context, placed at a dp position and drawn with the fill paint. Three
 * arguments draw the whole image at its own size, five give a destination width and height, and
 * nine add a source rectangle to crop.
 */
package com.meituan.mmp.lib.api.canvas.commands;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.meituan.mmp.lib.api.canvas.CanvasCommand;
import com.meituan.mmp.lib.api.canvas.DrawState;
import com.meituan.mmp.lib.log.Logger;
import com.meituan.mmp.lib.util.DisplayUtils;

import org.json.JSONArray;

public class DrawImage implements CanvasCommand {

    @Override
    public final boolean execute(DrawState state, Canvas canvas, JSONArray args) {
        int length = args.length();
        // The source name and both coordinates are required; anything shorter fails.
        if (length < 3) {
            return false;
        }

        String src = args.optString(0);
        if (TextUtils.isEmpty(src)) {
            return false;
        }

        Bitmap bitmap;
        float x = DisplayUtils.getDpAt(args, 1);
        float y = DisplayUtils.getDpAt(args, 2);

        // The destination size comes from the bitmap's own width and height passed through
        // dpToPxInt, so the image is scaled like any other dp value.
        if (3 == length) {
            bitmap = state.imageLoader.loadBitmap(state.context, src);
            if (bitmap == null) {
                Logger.warn("drawImage", String.format("image %s not found", src));
                return false;
            }
            canvas.drawBitmap(bitmap,
                    new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(x, y,
                            x + DisplayUtils.dpToPxInt(bitmap.getWidth()),
                            y + DisplayUtils.dpToPxInt(bitmap.getHeight())),
                    state.fillPaint);
            // The bitmap is recycled once drawn, so every call loads it again from the
            // imageLoader.
            bitmap.recycle();

        } else if (5 == length || length == 9) {
            bitmap = state.imageLoader.loadBitmap(state.context, src);
            if (bitmap == null) {
                Logger.warn("drawImage", String.format("image %s not found", src));
                return false;
            }
            float dWidth = DisplayUtils.getDpAt(args, 3);
            float dHeight = DisplayUtils.getDpAt(args, 4);
            // A zero width or height draws nothing but counts as success; the loaded bitmap is not
            // recycled on this path.
            if (dWidth == 0 || dHeight == 0) {
                return true;
            }

            // Negative sizes are taken as their absolute value, so a width of -50 still extends 50
            // to the right of x.
            dWidth = dWidth < 0 ? -dWidth : dWidth;
            dHeight = dHeight < 0 ? -dHeight : dHeight;
            RectF dstRect = new RectF(x, y, x + dWidth, y + dHeight);

            Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

            // The source rectangle arguments are read as ints, so fractions are dropped before
            // dpToPxInt converts them.
            if (length == 9) {
                int sx = DisplayUtils.dpToPxInt(args.optInt(5));
                int sy = DisplayUtils.dpToPxInt(args.optInt(6));
                int sw = DisplayUtils.dpToPxInt(args.optInt(7));
                int sh = DisplayUtils.dpToPxInt(args.optInt(8));
                srcRect = new Rect(sx, sy, sx + sw, sy + sh);
            }

            if (bitmap == null) {
                Logger.warn("drawImage", String.format("image %s not found", src));
                return false;
            }
            canvas.drawBitmap(bitmap, srcRect, dstRect, state.fillPaint);
            bitmap.recycle();
        }

        return true;
    }

    @Override
    public final String getName() {
        return "drawImage";
    }
}
