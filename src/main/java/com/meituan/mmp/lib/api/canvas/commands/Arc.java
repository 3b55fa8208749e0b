/*
 * Draws a circular arc for the "arc" command: the first three arguments (centre and radius) go
 * through DisplayUtils.getDpAt, and the start and end angles arrive in radians and are turned into
 * the degrees Canvas.drawArc expects.
 */
package com.meituan.mmp.lib.api.canvas.commands;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.meituan.mmp.lib.api.canvas.CanvasCommand;
import com.meituan.mmp.lib.api.canvas.DrawState;
import com.meituan.mmp.lib.util.DisplayUtils;

import org.json.JSONArray;

public class Arc implements CanvasCommand {

    @Override
    public final boolean execute(DrawState state, Canvas canvas, JSONArray args) {
        if (args.length() < 5) {
            return false;
        }
        float x = DisplayUtils.getDpAt(args, 0);
        float y = DisplayUtils.getDpAt(args, 1);
        float r = DisplayUtils.getDpAt(args, 2);

        float startAngle = (float) args.optDouble(3);
        float endAngle = (float) args.optDouble(4);
        // Sweep is end minus start in degrees; for start 0 and end PI it is 180.
        float sweepAngle = (float) ((endAngle - startAngle) / Math.PI * 180);

        RectF r1 = new RectF(x - r, y - r, x + r, y + r);
        float startangle = (float) (startAngle / Math.PI * 180);
        // useCenter is true, so the arc is joined to the centre and the stroke paint outlines a
        // wedge, not just the curve.
        canvas.drawArc(r1, startangle, sweepAngle, true, state.strokePaint);

        return true;
    }

    @Override
    public final String getName() {
        return "arc";
    }
}
