/*
 * Handles "strokePath" by turning the arguments into a Path through the shared PathDataParser and
 * drawing it with the state's stroke paint; it always reports success.
 */
package com.meituan.mmp.lib.api.canvas.commands;

import android.graphics.Canvas;

import com.meituan.mmp.lib.api.canvas.CanvasCommand;
import com.meituan.mmp.lib.api.canvas.DrawState;
import com.meituan.mmp.lib.api.canvas.path.PathDataParser;

import org.json.JSONArray;

public class StrokePath implements CanvasCommand {
    @Override
    public final boolean execute(DrawState state, Canvas canvas, JSONArray args) {
        canvas.drawPath(PathDataParser.instance.toPath(args), state.strokePaint);
        return true;
    }

    @Override
    public final String getName() {
        return "strokePath";
    }
}
