/*
 * Draws a right-pointing chevron as an open stroked path inside the drawable's bounds. Stroke
 * width and colour are set through chainable calls on the shared paint, and draw rebuilds the path
 * from the current bounds each time.
 */
package com.meituan.android.yoda.widget.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A chevron drawn with a stroke, pointing right.
 */
public class ArrowDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public ArrowDrawable() {
        paint.setStyle(Paint.Style.STROKE);
        // Round caps give the chevron's ends and its tip a rounded look.
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public ArrowDrawable rightDirection() {
        return this;
    }

    public ArrowDrawable strokeWidth(float dp) {
        // Converts dp to pixels with the system display density: 2 dp at density 3 gives a 6-pixel
        // stroke.
        paint.setStrokeWidth(dp * android.content.res.Resources.getSystem().getDisplayMetrics().density);
        return this;
    }

    public ArrowDrawable color(int color) {
        paint.setColor(color);
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float inset = paint.getStrokeWidth();
        // The path is reset on each draw so that a change in bounds is picked up.
        path.reset();
        // The points are: left third at the top, right third at the vertical centre, and left
        // third at the bottom. The top and bottom are inset by the stroke width to keep the caps
        // inside the bounds. For bounds 30×30 with a stroke of 3, the points are (10,3), (20,15)
        // and (10,27).
        path.moveTo(bounds.left + bounds.width() / 3f, bounds.top + inset);
        path.lineTo(bounds.right - bounds.width() / 3f, bounds.centerY());
        path.lineTo(bounds.left + bounds.width() / 3f, bounds.bottom - inset);
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
