/*
 * Closes the current contour back to its first point. The data array is ignored, so data of any
 * length is accepted.
 */
package com.meituan.mmp.lib.api.canvas.path;

import android.graphics.Path;

import org.json.JSONArray;

public class ClosePathCommand implements PathCommand {
    @Override
    public final String getName() {
        return "closePath";
    }

    @Override
    public final boolean apply(Path path, JSONArray data) {
        path.close();
        return true;
    }
}
