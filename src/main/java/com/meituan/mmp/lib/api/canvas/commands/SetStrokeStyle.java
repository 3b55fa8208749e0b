/*
 * Sets the stroke paint's style for the "setStrokeStyle" command from a type name. "linear" and
 * "radial" build a gradient shader from a geometry array and a list of colour stops, and "normal"
 * sets a solid colour. Only strokePaint changes.
 */
package com.meituan.mmp.lib.api.canvas.commands;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.meituan.mmp.lib.api.canvas.CanvasCommand;
import com.meituan.mmp.lib.api.canvas.DrawState;
import com.meituan.mmp.lib.util.DisplayUtils;

import org.json.JSONArray;

public class SetStrokeStyle implements CanvasCommand {

    @Override
    public final boolean execute(DrawState state, Canvas canvas, JSONArray args) {

        // Every type needs at least a name and one more argument; the gradient types need a stops
        // array as well.
        if (args.length() < 2) {
            return false;
        }
        String type = args.optString(0);
        if ("linear".equalsIgnoreCase(type)) {    //线性渐变
            if (args.length() < 3) {
                return false;
            }
            // Linear geometry is [x0, y0, x1, y1], each converted from dp.
            JSONArray point = args.optJSONArray(1);
            if (point == null || point.length() < 4) {
                return false;
            }

            float x0 = DisplayUtils.getDpAt(point, 0);
            float y0 = DisplayUtils.getDpAt(point, 1);
            float x1 = DisplayUtils.getDpAt(point, 2);
            float y1 = DisplayUtils.getDpAt(point, 3);

            JSONArray stops = args.optJSONArray(2);
            if (stops == null || stops.length() == 0) {
                return false;
            }

            // One slot per stop; a stop entry with fewer than two items keeps position 0 and
            // colour 0 in its slot.
            int[] colors = new int[stops.length()];
            float[] positions = new float[stops.length()];

            for (int i = 0; i < stops.length(); i++) {
                JSONArray stopArray = stops.optJSONArray(i);
                if (stopArray.length() >= 2) {
                    // Each stop is [position, colour array], with positions in the gradient's 0 to
                    // 1 range, e.g. [[0, red], [1, blue]].
                    positions[i] = (float) stopArray.optDouble(0);
                    colors[i] = DisplayUtils.parseColor(stopArray.optJSONArray(1));
                }
            }

            // CLAMP repeats the end colours beyond the first and last stop.
            state.strokePaint.setShader(new LinearGradient(x0, y0, x1, y1,
                    colors, positions, Shader.TileMode.CLAMP));


        } else if ("radial".equalsIgnoreCase(type)) {    //放射性渐变
            if (args.length() < 3) {
                return false;
            }
            // Radial geometry is [x, y, r], each converted from dp.
            JSONArray pointArgs = args.optJSONArray(1);
            if (pointArgs == null || pointArgs.length() < 3) {
                return false;
            }
            float x = DisplayUtils.getDpAt(pointArgs, 0);
            float y = DisplayUtils.getDpAt(pointArgs, 1);
            float r = DisplayUtils.getDpAt(pointArgs, 2);

            JSONArray stops = args.optJSONArray(2);
            if (stops == null || stops.length() == 0) {
                return false;
            }

            int[] colors = new int[stops.length()];
            float[] positions = new float[stops.length()];

            for (int i = 0; i < stops.length(); i++) {
                JSONArray stopArray = stops.optJSONArray(i);
                if (stopArray.length() >= 2) {
                    positions[i] = (float) stopArray.optDouble(0);
                    colors[i] = DisplayUtils.parseColor(stopArray.optJSONArray(1));
                }
            }
            state.strokePaint.setShader(new RadialGradient(x, y, r, colors, positions, Shader.TileMode.CLAMP));

        } else if ("normal".equalsIgnoreCase(type)) {
            JSONArray colorArgs = args.optJSONArray(1);
            int color = DisplayUtils.parseColor(colorArgs);
            // The shader is removed first because a set shader would override the plain colour.
            state.strokePaint.setShader(null);
            state.strokePaint.setColor(color);
        }

        // An unknown type name changes nothing but still reports success.
        return true;
    }

    @Override
    public final String getName() {
        return "setStrokeStyle";
    }
}
