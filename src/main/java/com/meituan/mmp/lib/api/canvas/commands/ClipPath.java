/*
 * Handles "clipPath" exactly like Clip: the arguments become a Path through the shared
 * PathDataParser, which is handed to Canvas.clipPath, and success is always reported.
 */
package com.meituan.mmp.lib.api.canvas.commands;

import android.graphics.Canvas;

import com.meituan.mmp.lib.api.canvas.CanvasCommand;
import com.meituan.mmp.lib.api.canvas.DrawState;
import com.meituan.mmp.lib.api.canvas.path.PathDataParser;

import org.json.JSONArray;

public class ClipPath implements CanvasCommand {

    @Override
    public final boolean execute(DrawState state, Canvas canvas, JSONArray args) {
        canvas.clipPath(PathDataParser.instance.toPath(args));
        return true;
    }

    @Override
    public final String getName() {
        return "clipPath";
    }
}
