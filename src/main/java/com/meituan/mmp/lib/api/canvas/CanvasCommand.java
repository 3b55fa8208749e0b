package com.meituan.mmp.lib.api.canvas;

import android.graphics.Canvas;

import org.json.JSONArray;

/**
 * One drawing action of a page's canvas, found by the method name a drawCanvas action gives.
 * execute returns false when it draws nothing for the arguments.
 */
public interface CanvasCommand {
    boolean execute(DrawState state, Canvas canvas, JSONArray args);

    String getName();
}
