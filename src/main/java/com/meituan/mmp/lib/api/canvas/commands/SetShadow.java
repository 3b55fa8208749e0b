/*
 * Applies a drop shadow to both the fill and stroke paints for the "setShadow" command. Offsets
 * and blur are converted from dp, and the colour is an array read by DisplayUtils.parseColor.
 */
package com.meituan.mmp.lib.api.canvas.commands;

import android.graphics.Canvas;

import com.meituan.mmp.lib.api.canvas.CanvasCommand;
import com.meituan.mmp.lib.api.canvas.DrawState;
import com.meituan.mmp.lib.util.DisplayUtils;

import org.json.JSONArray;

public class SetShadow implements CanvasCommand {

    @Override
    public final boolean execute(DrawState state, Canvas canvas, JSONArray args) {
        if (args.length() < 4) {
            return false;
        }

        float x = DisplayUtils.getDpAt(args, 0);
        float y = DisplayUtils.getDpAt(args, 1);
        float blur = DisplayUtils.getDpAt(args, 2);
        JSONArray color = args.optJSONArray(3);

        // The colour array needs at least four entries; otherwise both paints keep their old
        // shadow and the call fails.
        if (color != null && color.length() >= 4) {
            int shadowColor = DisplayUtils.parseColor(color);
            state.fillPaint.setShadowLayer(blur, x, y, shadowColor);
            state.strokePaint.setShadowLayer(blur, x, y, shadowColor);
            return true;
        }

        return false;
    }

    @Override
    public final String getName() {
        return "setShadow";
    }
}
