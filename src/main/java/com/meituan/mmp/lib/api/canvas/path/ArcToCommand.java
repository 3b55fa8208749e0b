/*
 * Appends an arc to a Path under the name arcTo, using the same data layout and the same steps as
 * the arc command. The angles arrive in radians and become degrees. The direction flag picks the
 * sign of the sweep that is handed to arcTo.
 */
package com.meituan.mmp.lib.api.canvas.path;

import android.graphics.Path;
import android.graphics.RectF;

import com.meituan.mmp.lib.util.DisplayUtils;

import org.json.JSONArray;

public class ArcToCommand implements PathCommand {
    @Override
    public final String getName() {
        return "arcTo";
    }

    /**
     * 参数含义与arc相同
     */
    @Override
    public final boolean apply(Path path, JSONArray data) {
        // Five values are required; the flag at index 5 is optional.
        if (data.length() < 5) {
            return false;
        }
        float x = DisplayUtils.getDpAt(data, 0);
        float y = DisplayUtils.getDpAt(data, 1);
        float r = DisplayUtils.getDpAt(data, 2);
        // The square around the circle, used as the oval for arcTo and addArc.
        float x0 = x - r;
        float y0 = y - r;
        float x1 = x + r;
        float y1 = y + r;
        float from = (float) Math.toDegrees((float) data.optDouble(3));
        float to = (float) Math.toDegrees((float) data.optDouble(4));
        float sweep;
        // angle in degrees spanned by one unit of arc length
        float precise = (float) (360 / (2 * Math.PI * r));
        // Both the length check and optBoolean's false default send a missing flag to the
        // clockwise branch. Counterclockwise, equal folded angles give a sweep of -360; for
        // example, from 90 to 450 does this.
        if (data.length() > 5 && data.optBoolean(5)) {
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
            // Clockwise, equal folded angles give a sweep of 0 instead, as from 0 to 0. A gap of
            // 360 or more is clamped to one full turn.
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
        // This is the remainder after whole turns, compared below with the angle of one unit of
        // arc length.
        float sweepRest = sweep % 360;
        if (sweepRest > precise || sweepRest < -precise) {
            path.arcTo(new RectF(x0, y0, x1, y1), from, sweep, false);
        } else {
            // Full turns and tiny arcs come here. With r = 0 the threshold is infinite, so this
            // branch is always taken. Here addArc appends the arc once more as a separate contour.
            path.arcTo(new RectF(x0, y0, x1, y1), from, sweep, false);
            path.addArc(new RectF(x0, y0, x1, y1), from, sweep);
        }
        return true;

    }
}
