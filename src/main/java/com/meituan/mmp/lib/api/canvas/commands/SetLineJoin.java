/*
 * Sets the line join for the "setLineJoin" command on both the fill and stroke paints, so later
 * fills and strokes share one join style. The name is compared case-insensitively against "miter",
 * "round" and "bevel".
 */
package com.meituan.mmp.lib.api.canvas.commands;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.meituan.mmp.lib.api.canvas.CanvasCommand;
import com.meituan.mmp.lib.api.canvas.DrawState;

import org.json.JSONArray;

public class SetLineJoin implements CanvasCommand {

    @Override
    public final boolean execute(DrawState state, Canvas canvas, JSONArray args) {
        if (args.length() <= 0) {
            return false;
        }
        String joinStyle = args.optString(0);

        if ("miter".equalsIgnoreCase(joinStyle)) {
            state.fillPaint.setStrokeJoin(Paint.Join.MITER);
            state.strokePaint.setStrokeJoin(Paint.Join.MITER);
        } else if ("round".equalsIgnoreCase(joinStyle)) {
            state.fillPaint.setStrokeJoin(Paint.Join.ROUND);
            state.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        } else if ("bevel".equalsIgnoreCase(joinStyle)) {
            state.fillPaint.setStrokeJoin(Paint.Join.BEVEL);
            state.strokePaint.setStrokeJoin(Paint.Join.BEVEL);
        }

        return true;
    }

    @Override
    public final String getName() {
        return "setLineJoin";
    }
}
