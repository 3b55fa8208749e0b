/*
 * Adds a rectangle, given as x, y, width and height, to a Path as its own closed contour.
 */
package com.meituan.mmp.lib.api.canvas.path;

import android.graphics.Path;

import com.meituan.mmp.lib.util.DisplayUtils;

import org.json.JSONArray;

public class RectCommand implements PathCommand {
    @Override
    public final String getName() {
        return "rect";
    }

    @Override
    public final boolean apply(Path path, JSONArray data) {
        // All four values are required.
        if (data.length() < 4) {
            return false;
        }
        float x = DisplayUtils.getDpAt(data, 0);
        float y = DisplayUtils.getDpAt(data, 1);
        float w = DisplayUtils.getDpAt(data, 2);
        float h = DisplayUtils.getDpAt(data, 3);
        // Width and height are offsets from the corner, wound clockwise. For example, (10, 20, 30,
        // 40) spans 10..40 across and 20..60 down.
        path.addRect(x, y, x + w, y + h, Path.Direction.CW);
        return true;
    }
}
