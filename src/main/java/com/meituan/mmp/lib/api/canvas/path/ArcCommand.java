/*
 * Appends a circular arc to a Path from data [x, y, r, startAngle, endAngle, counterclockwise?],
 * with both angles in radians. The center and radius are read with DisplayUtils.getDpAt and the
 * angles are turned into degrees. The direction flag then sets the sign of the sweep that is
 * passed to arcTo.
 */
package com.meituan.mmp.lib.api.canvas.path;

import android.graphics.Path;
import android.graphics.RectF;

import com.meituan.mmp.lib.util.DisplayUtils;

import org.json.JSONArray;

public class ArcCommand implements PathCommand {
    @Override
    public final String getName() {
        return "arc";
    }

    @Override
    public final boolean apply(Path path, JSONArray data) {
        // Center, radius and both angles are required. The flag at index 5 may be left out, and
        // optBoolean reads a missing flag as false.
        if (data.length() < 5) {
            return false;
        }
        float x = DisplayUtils.getDpAt(data, 0);
        float y = DisplayUtils.getDpAt(data, 1);
        float r = DisplayUtils.getDpAt(data, 2);
        // The bounding square of the circle, which is the oval that arcTo and addArc take.
        float x0 = x - r;
        float y0 = y - r;
        float x1 = x + r;
        float y1 = y + r;
        float from = (float) Math.toDegrees((float) data.optDouble(3));
        float to = (float) Math.toDegrees((float) data.optDouble(4));
        float sweep;
        // angle in degrees spanned by one unit of arc length
        float precise = (float) (360 / (2 * Math.PI * r));
        // Counterclockwise: both angles are folded into [0, 360) and the sweep is negative. For
        // example, from 30 to 300 gives 300 - 30 - 360 = -90.
        if (data.optBoolean(5)) {
            if (from - to >= 360) {
                sweep = -360;
            } else {
                float edgeFrom = from % 360;
                float edgeTo = to % 360;
                if (edgeFrom < 0) {
                    edgeFrom += 360;
                }
                if (edgeTo < 0) {
                    edgeTo += 360;
                }
                if (edgeTo >= edgeFrom) {
                    sweep = edgeTo - edgeFrom - 360;
                } else {
                    sweep = edgeTo - edgeFrom;
                }
            }
        } else {
            // Clockwise: a span of a full turn or more is clamped to 360. Otherwise the sweep is
            // the forward distance, so from 350 to 10 gives 10 + 360 - 350 = 20.
            if (to - from >= 360) {
                sweep = 360;
            } else {
                float edgeFrom = from % 360;
                float edgeTo = to % 360;
                if (edgeFrom < 0) {
                    edgeFrom += 360;
                }
                if (edgeTo < 0) {
                    edgeTo += 360;
                }
                if (edgeTo >= edgeFrom) {
                    sweep = edgeTo - edgeFrom;
                } else {
                    sweep = edgeTo + 360 - edgeFrom;
                }
            }
        }
        float sweepRest = sweep % 360;
        // If the remainder after whole turns lies more than one unit of arc length from zero,
        // arcTo alone draws the arc and joins it to the current point with a line.
        if (sweepRest > precise || sweepRest < -precise) {
            path.arcTo(new RectF(x0, y0, x1, y1), from, sweep, false);
        } else {
            // Full turns and near-zero remainders also get addArc, which adds the arc again as its
            // own contour. For example, a sweep of 3 with r = 10 comes here, because one unit is
            // about 5.7 degrees.
            path.arcTo(new RectF(x0, y0, x1, y1), from, sweep, false);
            path.addArc(new RectF(x0, y0, x1, y1), from, sweep);
        }
        return true;
    }
}
