/*
 * Clears a rectangle given as left, top, width and height in dp. Which route it takes depends on
 * the canvas: a HardwareCanvas clears directly, otherwise a non-null maskPaint paints over the
 * area, and on a software canvas clearPaint is the last resort.
 */
package com.meituan.mmp.lib.api.canvas.commands;

import android.graphics.Canvas;

import com.meituan.mmp.lib.api.canvas.CanvasCommand;
import com.meituan.mmp.lib.api.canvas.DrawState;
import com.meituan.mmp.lib.api.canvas.HardwareCanvas;
import com.meituan.mmp.lib.util.DisplayUtils;

import org.json.JSONArray;

public class ClearRect implements CanvasCommand {

    @Override
    public boolean execute(DrawState state, Canvas canvas, JSONArray args) {
        if (args.length() < 4) {
            return false;
        }

        float left = DisplayUtils.getDpAt(args, 0);
        float top = DisplayUtils.getDpAt(args, 1);

        float width = DisplayUtils.getDpAt(args, 2);
        float height = DisplayUtils.getDpAt(args, 3);

        // A hardware canvas that is neither a HardwareCanvas nor has a maskPaint reports failure
        // instead of falling back to clearPaint.
        if (canvas.isHardwareAccelerated()) {
            if (canvas instanceof HardwareCanvas) {
                ((HardwareCanvas) canvas).clearRect(left, top, left + width, top + height);
                return true;
            } else if (state.maskPaint != null) {
                canvas.drawRect(left, top, left + width, top + height, state.maskPaint);
                return true;
            } else {
                return false;
            }

        } else {
            if (state.maskPaint != null) {
                canvas.drawRect(left, top, left + width, top + height, state.maskPaint);
                return true;
            }
        }

        // Reached only on a software canvas with no maskPaint.
        canvas.drawRect(left, top, left + width, top + height, state.clearPaint);

        return true;
    }

    @Override
    public String getName() {
        return "clearRect";
    }
}
