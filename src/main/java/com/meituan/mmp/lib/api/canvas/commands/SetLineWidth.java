/*
 * Sets one dp-converted stroke width on both the fill and stroke paints for the "setLineWidth"
 * command, so both paints always keep the same width.
 */
package com.meituan.mmp.lib.api.canvas.commands;

import android.graphics.Canvas;

import com.meituan.mmp.lib.api.canvas.CanvasCommand;
import com.meituan.mmp.lib.api.canvas.DrawState;
import com.meituan.mmp.lib.util.DisplayUtils;

import org.json.JSONArray;

public class SetLineWidth implements CanvasCommand {

    @Override
    public final boolean execute(DrawState state, Canvas canvas, JSONArray args) {
        if (args.length() <= 0) {
            return false;
        }
        float lineWidth = DisplayUtils.getDpAt(args, 0);
        state.fillPaint.setStrokeWidth(lineWidth);
        state.strokePaint.setStrokeWidth(lineWidth);
        return true;
    }

    @Override
    public final String getName() {
        return "setLineWidth";
    }
}
