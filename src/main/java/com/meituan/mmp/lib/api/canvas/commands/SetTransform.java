/*
 * Replaces the canvas matrix for the "setTransform" command with the one Transform.matrixOf builds
 * from six arguments. Transform instead concatenates that matrix onto the current one.
 */
package com.meituan.mmp.lib.api.canvas.commands;

import android.graphics.Canvas;

import com.meituan.mmp.lib.api.canvas.CanvasCommand;
import com.meituan.mmp.lib.api.canvas.DrawState;

import org.json.JSONArray;
import org.json.JSONException;

public class SetTransform implements CanvasCommand {

    @Override
    public final boolean execute(DrawState state, Canvas canvas, JSONArray args) {
        // All six entries are needed; fewer fails without touching the canvas.
        if (args.length() < 6) {
            return false;
        }
        try {
            // The same matrix as Transform's, set whole.
            canvas.setMatrix(Transform.matrixOf(args));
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
