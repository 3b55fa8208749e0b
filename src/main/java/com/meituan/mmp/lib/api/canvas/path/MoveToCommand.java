/*
 * Starts a new contour at the (x, y) given in data, read with DisplayUtils.getDpAt, without
 * drawing a segment.
 */
package com.meituan.mmp.lib.api.canvas.path;

import android.graphics.Path;

import com.meituan.mmp.lib.util.DisplayUtils;

import org.json.JSONArray;

public class MoveToCommand implements PathCommand {
    @Override
    public final String getName() {
        return "moveTo";
    }

    @Override
    public final boolean apply(Path path, JSONArray data) {
        // Both coordinates are required; shorter data leaves the Path untouched.
        if (data.length() < 2) {
            return false;
        }
        path.moveTo(DisplayUtils.getDpAt(data, 0), DisplayUtils.getDpAt(data, 1));
        return true;
    }
}
