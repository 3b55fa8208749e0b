/*
 * Appends a straight line from the current point to the (x, y) given in data. Both values are read
 * with DisplayUtils.getDpAt.
 */
package com.meituan.mmp.lib.api.canvas.path;

import android.graphics.Path;

import com.meituan.mmp.lib.util.DisplayUtils;

import org.json.JSONArray;

public class LineToCommand implements PathCommand {
    @Override
    public final String getName() {
        return "lineTo";
    }

    @Override
    public final boolean apply(Path path, JSONArray data) {
        // Data with fewer than two values is rejected before anything is read.
        if (data.length() < 2) {
            return false;
        }
        path.lineTo(DisplayUtils.getDpAt(data, 0), DisplayUtils.getDpAt(data, 1));
        return true;
    }
}
