package com.meituan.mmp.lib.api.canvas.commands;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.meituan.mmp.lib.api.canvas.CanvasCommand;
import com.meituan.mmp.lib.api.canvas.DrawState;
import com.meituan.mmp.lib.util.DisplayUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Multiplies the given matrix onto the current canvas matrix, so repeated calls accumulate.
 * SetTransform replaces the matrix instead.
 */
public class Transform implements CanvasCommand {

    @Override
    public final boolean execute(DrawState state, Canvas canvas, JSONArray args) {
        if (args.length() < 6) {
            return false;
        }
        try {
            canvas.concat(matrixOf(args));
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * The matrix of the six arguments (scaleX, skewY, skewX, scaleY, translateX, translateY), which
     * map directly onto the affine matrix entries. Only the two translation values are converted
     * from dp; scale and skew are unitless factors.
     */
    static Matrix matrixOf(JSONArray args) throws JSONException {
        float scaleX = (float) args.getDouble(0);
        float skewY = (float) args.getDouble(1);
        float skewX = (float) args.getDouble(2);
        float scaleY = (float) args.getDouble(3);
        float translateX = DisplayUtils.getDpAt(args, 4);
        float translateY = DisplayUtils.getDpAt(args, 5);

        Matrix matrix = new Matrix();
        matrix.setValues(new float[]{
                scaleX, skewX, translateX,
                skewY, scaleY, translateY,
                0f, 0f, 1f});
        return matrix;
    }

    @Override
    public final String getName() {
        return "transform";
    }
}
