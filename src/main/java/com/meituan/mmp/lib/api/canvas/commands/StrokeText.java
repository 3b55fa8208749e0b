/*
 * Draws outlined text for the "strokeText" command. Arguments are the string, an x and y in dp and
 * an optional maximum width. The strokePaint baseline mode set by SetTextBaseline moves y off the
 * glyph baseline, and text wider than the maximum is squeezed horizontally.
 */
package com.meituan.mmp.lib.api.canvas.commands;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.meituan.mmp.lib.api.canvas.CanvasCommand;
import com.meituan.mmp.lib.api.canvas.CanvasPaint.TextBaseline;
import com.meituan.mmp.lib.api.canvas.DrawState;
import com.meituan.mmp.lib.util.DisplayUtils;

import org.json.JSONArray;

public class StrokeText implements CanvasCommand {

    @Override
    public final boolean execute(DrawState state, Canvas canvas, JSONArray args) {
        if (args.length() < 3) {
            return false;
        }
        String string = args.optString(0);
        float x = DisplayUtils.getDpAt(args, 1);
        float y = DisplayUtils.getDpAt(args, 2);
        float maxWidth = DisplayUtils.getDpAt(args, 3);

        Paint.FontMetrics metrics = state.strokePaint.getFontMetrics();

        // TOP moves down by the ascent so the glyph tops sit at y; BOTTOM moves up by the descent.
        // For MIDDLE with ascent -30 and descent 10 the shift is |(30 + 10) / 2 - 10| = 10 down.
        if (state.strokePaint.baseline == TextBaseline.TOP) {
            y += Math.abs(metrics.ascent);
        } else if (state.strokePaint.baseline == TextBaseline.MIDDLE) {
            y += Math.abs((-metrics.ascent + metrics.descent) / 2 - metrics.descent);
        } else if (state.strokePaint.baseline == TextBaseline.BOTTOM) {
            y -= Math.abs(metrics.descent);
        }

        Paint paint = state.strokePaint;
        float v = paint.measureText(string);

        // A non-positive maxWidth, or text that already fits, is drawn at its natural width.
        if (maxWidth <= 0 || maxWidth >= v) {
            canvas.drawText(string, x, y, paint);
        } else {
            // Narrows the text only horizontally, e.g. a measured width of 200 with maxWidth 100
            // gives scale 0.5. Translating first makes the scale act around the text origin, and
            // save/restore keep the transform from reaching later commands.
            canvas.save();
            canvas.translate(x, y);
            canvas.scale(maxWidth / v, 1);
            canvas.drawText(string, 0, 0, paint);
            canvas.restore();
        }
        return true;
    }

    @Override
    public final String getName() {
        return "strokeText";
    }
}
