/*
 * Sets the text alignment on both the stroke and fill paints for the "setTextAlign" command,
 * comparing the name case-insensitively with "left", "right" and "center".
 */
package com.meituan.mmp.lib.api.canvas.commands;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.meituan.mmp.lib.api.canvas.CanvasCommand;
import com.meituan.mmp.lib.api.canvas.DrawState;

import org.json.JSONArray;

public class SetTextAlign implements CanvasCommand {

    @Override
    public boolean execute(DrawState state, Canvas canvas, JSONArray args) {
        if (args.length() <= 0) {
            return false;
        }
        String alignStyle = args.optString(0);
        if ("left".equalsIgnoreCase(alignStyle)) {
            state.strokePaint.setTextAlign(Paint.Align.LEFT);
            state.fillPaint.setTextAlign(Paint.Align.LEFT);
        } else if ("right".equalsIgnoreCase(alignStyle)) {
            state.strokePaint.setTextAlign(Paint.Align.RIGHT);
            state.fillPaint.setTextAlign(Paint.Align.RIGHT);
        } else if ("center".equalsIgnoreCase(alignStyle)) {
            state.strokePaint.setTextAlign(Paint.Align.CENTER);
            state.fillPaint.setTextAlign(Paint.Align.CENTER);
        }
        // Any other value leaves the alignment unchanged but returns true; only an empty argument
        // list fails.
        return true;
    }

    @Override
    public String getName() {
        return "setTextAlign";
    }
}
