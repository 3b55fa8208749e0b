/*
 * Stores the text baseline mode in the baseline field of both the stroke and fill paints for the
 * "setTextBaseline" command. Text commands read it later; StrokeText uses it to shift y.
 */
package com.meituan.mmp.lib.api.canvas.commands;

import android.graphics.Canvas;

import com.meituan.mmp.lib.api.canvas.CanvasCommand;
import com.meituan.mmp.lib.api.canvas.CanvasPaint.TextBaseline;
import com.meituan.mmp.lib.api.canvas.DrawState;

import org.json.JSONArray;

public class SetTextBaseline implements CanvasCommand {

    @Override
    public final boolean execute(DrawState state, Canvas canvas, JSONArray args) {
        if (args.length() <= 0) {
            return false;
        }
        String baselineStyle = args.optString(0);
        // Names match case-insensitively; "top", "middle", "bottom" and "normal" each map to the
        // TextBaseline value of the same name.
        if ("top".equalsIgnoreCase(baselineStyle)) {
            state.strokePaint.baseline = TextBaseline.TOP;
            state.fillPaint.baseline = TextBaseline.TOP;
        } else if ("middle".equalsIgnoreCase(baselineStyle)) {
            state.strokePaint.baseline = TextBaseline.MIDDLE;
            state.fillPaint.baseline = TextBaseline.MIDDLE;
        } else if ("bottom".equalsIgnoreCase(baselineStyle)) {
            state.strokePaint.baseline = TextBaseline.BOTTOM;
            state.fillPaint.baseline = TextBaseline.BOTTOM;
        } else if ("normal".equalsIgnoreCase(baselineStyle)) {
            state.strokePaint.baseline = TextBaseline.NORMAL;
            state.fillPaint.baseline = TextBaseline.NORMAL;
        }
        // An unknown name keeps the previous baseline and still returns true.
        return true;
    }

    @Override
    public final String getName() {
        return "setTextBaseline";
    }
}
