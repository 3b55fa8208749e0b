/*
 * Handles "clip" by building a Path from the arguments with the shared PathDataParser and passing
 * it to Canvas.clipPath; it always reports success.
 */
package com.meituan.mmp.lib.api.canvas.commands;

import android.graphics.Canvas;

import com.meituan.mmp.lib.api.canvas.CanvasCommand;
import com.meituan.mmp.lib.api.canvas.DrawState;
import com.meituan.mmp.lib.api.canvas.path.PathDataParser;

import org.json.JSONArray;

public class Clip implements CanvasCommand {

    @Override
    public final boolean execute(DrawState state, Canvas canvas, JSONArray args) {
        canvas.clipPath(PathDataParser.instance.toPath(args));
        return true;
    }

    @Override
    public final String getName() {
        return "clip";
    }
}
