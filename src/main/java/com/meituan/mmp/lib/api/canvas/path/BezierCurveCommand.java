/*
 * Appends a cubic Bezier to a Path from six values read with DisplayUtils.getDpAt: two control
 * points, then the end point. The curve starts at the path's current point.
 */
package com.meituan.mmp.lib.api.canvas.path;

import android.graphics.Path;

import com.meituan.mmp.lib.util.DisplayUtils;

import org.json.JSONArray;

public class BezierCurveCommand implements PathCommand {
    @Override
    public final String getName() {
        return "bezierCurveTo";
    }

    @Override
    public final boolean apply(Path path, JSONArray data) {
        // With fewer than six values the Path is left unchanged.
        if (data.length() < 6) {
            return false;
        }

        path.cubicTo(
                DisplayUtils.getDpAt(data, 0),
                DisplayUtils.getDpAt(data, 1),
                DisplayUtils.getDpAt(data, 2),
                DisplayUtils.getDpAt(data, 3),
                DisplayUtils.getDpAt(data, 4),
                DisplayUtils.getDpAt(data, 5)
        );
        return true;
    }

}
