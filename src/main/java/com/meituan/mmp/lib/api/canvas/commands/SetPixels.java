/*
 * Writes a ready-made Bitmap into a rectangle for the "__setPixels" command. The target area is
 * cleared first in the same way as ClearRect, and then the Bitmap at index 4 is drawn scaled into
 * it with the stroke paint.
 */
package com.meituan.mmp.lib.api.canvas.commands;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.meituan.mmp.lib.api.canvas.CanvasCommand;
import com.meituan.mmp.lib.api.canvas.DrawState;
import com.meituan.mmp.lib.api.canvas.HardwareCanvas;
import com.meituan.mmp.lib.util.DisplayUtils;

import org.json.JSONArray;

public class SetPixels implements CanvasCommand {

    @Override
    public final boolean execute(DrawState state, Canvas canvas, JSONArray args) {

        // The origin is converted from dp and rounded, but dx and dy below are used as given, with
        // no dp conversion.
        int x = DisplayUtils.getRoundedDpAt(args, 0);
        int y = DisplayUtils.getRoundedDpAt(args, 1);
        int dx = (int) args.optDouble(2);
        int dy = (int) args.optDouble(3);

        // Clearing happens before the bitmap is checked, so a missing bitmap still leaves the area
        // cleared while the call returns false.
        if (canvas.isHardwareAccelerated()) {
            if (canvas instanceof HardwareCanvas) {
                ((HardwareCanvas) canvas).clearRect(x, y, x + dx, y + dy);
            } else if (state.maskPaint != null) {
                canvas.drawRect(x, y, x + dx, y + dy, state.maskPaint);
            }
        } else {
            if (state.maskPaint != null) {
                canvas.drawRect(x, y, x + dx, y + dy, state.maskPaint);
            } else {
                canvas.drawRect(x, y, x + dx, y + dy, state.clearPaint);
            }
        }

        try {
            // Index 4 must hold a Bitmap object placed in the array directly, not JSON data; a
            // missing index or a wrong type is caught and the call returns false.
            Bitmap bitmap = (Bitmap) args.get(4);
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                        new RectF(x, y, x + dx, y + dy), state.strokePaint);
                return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    @Override
    public final String getName() {
        return "__setPixels";
    }
}
