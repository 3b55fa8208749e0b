package com.meituan.mmp.lib.api.canvas.commands;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.meituan.mmp.lib.api.canvas.CanvasCommand;
import com.meituan.mmp.lib.api.canvas.DrawState;
import com.meituan.mmp.lib.util.DisplayUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Replaces the whole canvas matrix, discarding earlier translate and transform effects. Transform
 * multiplies onto the current matrix instead.
 */
public class SetTransform implements CanvasCommand {

    @Override
    public final boolean execute(DrawState state, Canvas canvas, JSONArray args) {
        if (args.length() < 6) {
            return false;
        }
        try {
            // Only the two translation values are converted from dp. Scale and skew are unitless
            // factors.
            float scaleX = (float) args.getDouble(0);
            float skewY = (float) args.getDouble(1);
            float skewX = (float) args.getDouble(2);
            float scaleY = (float) args.getDouble(3);
            float translateX = DisplayUtils.getDpAt(args, 4);
            float translateY = DisplayUtils.getDpAt(args, 5);
            Matrix matrix = new Matrix();
            matrix.reset();
            // The six arguments map directly onto the affine matrix entries, as in Transform.
            matrix.setValues(new float[]{
                    scaleX, skewX, translateX,
                    skewY, scaleY, translateY,
                    0f, 0f, 1f});
            canvas.setMatrix(matrix);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public final String getName() {
        return "setTransform";
    }
}
