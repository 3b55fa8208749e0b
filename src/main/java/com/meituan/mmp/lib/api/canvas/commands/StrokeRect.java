/*
 * Outlines a rectangle with the stroke paint for the "strokeRect" command. Left, top, width and
 * height are read in dp, and the right and bottom edges are the origin plus the size.
 */
package com.meituan.mmp.lib.api.canvas.commands;

import android.graphics.Canvas;

import com.meituan.mmp.lib.api.canvas.CanvasCommand;
import com.meituan.mmp.lib.api.canvas.DrawState;
import com.meituan.mmp.lib.util.DisplayUtils;

import org.json.JSONArray;

public class StrokeRect implements CanvasCommand {

    @Override
    public final boolean execute(DrawState state, Canvas canvas, JSONArray args) {
        if (args.length() < 4) {
            return false;
        }

        float left = DisplayUtils.getDpAt(args, 0);
        float top = DisplayUtils.getDpAt(args, 1);

        float width = DisplayUtils.getDpAt(args, 2);
        float height = DisplayUtils.getDpAt(args, 3);

        canvas.drawRect(left, top, left + width, top + height, state.strokePaint);

        return true;
    }

    @Override
    public final String getName() {
        return "strokeRect";
    }
}
