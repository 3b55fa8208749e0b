/*
 * Appends a quadratic Bezier to a Path. The data holds one control point and then the end point,
 * each read with DisplayUtils.getDpAt.
 */
package com.meituan.mmp.lib.api.canvas.path;

import android.graphics.Path;

import com.meituan.mmp.lib.util.DisplayUtils;

import org.json.JSONArray;

public class QuadraticCurveCommand implements PathCommand {
    @Override
    public final String getName() {
        return "quadraticCurveTo";
    }

    @Override
    public final boolean apply(Path path, JSONArray data) {
        // Four values are needed; a shorter array is rejected before any value is read.
        if (data.length() < 4) {
            return false;
        }

        path.quadTo(
                DisplayUtils.getDpAt(data, 0),
                DisplayUtils.getDpAt(data, 1),
                DisplayUtils.getDpAt(data, 2),
                DisplayUtils.getDpAt(data, 3)
        );
        return true;
    }
}
