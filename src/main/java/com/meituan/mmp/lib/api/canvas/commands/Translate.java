/*
 * Shifts the canvas origin by a dp-converted x and y for the "translate" command. The offset adds
 * to the current matrix, so every later draw call is moved by it.
 */
package com.meituan.mmp.lib.api.canvas.commands;

import android.graphics.Canvas;

import com.meituan.mmp.lib.api.canvas.CanvasCommand;
import com.meituan.mmp.lib.api.canvas.DrawState;
import com.meituan.mmp.lib.util.DisplayUtils;

import org.json.JSONArray;

public class Translate implements CanvasCommand {

    @Override
    public final boolean execute(DrawState state, Canvas canvas, JSONArray args) {
        if (args.length() < 2) {
            return false;
        }
        canvas.translate(DisplayUtils.getDpAt(args, 0), DisplayUtils.getDpAt(args, 1));
        return true;
    }

    @Override
    public final String getName() {
        return "translate";
    }
}
