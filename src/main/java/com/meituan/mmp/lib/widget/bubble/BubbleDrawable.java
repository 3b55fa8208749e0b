/*
 * Draws a speech-bubble shape: a rounded rectangle inset from its bounds plus a small downward
 * arrow at the bottom center, both filled with the one public paint. setBounds caches the bounds
 * and rebuilds the arrow, and draw reads both, so nothing useful is drawn until bounds are set.
 */
package com.meituan.mmp.lib.widget.bubble;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.meituan.mmp.lib.util.DisplayUtils;

public final class BubbleDrawable extends Drawable {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public float cornerRadius = 0;

    private final RectF bounds = new RectF();

    private float inset = DisplayUtils.dpToPxRounded(3);

    private final Path arrowPath = new Path();

    @Override
    public final void draw(Canvas canvas) {
        final float width = bounds.width();
        final float height = bounds.height();
        // Clamps the radius to half the shorter side of the full bounds; with 100 by 40 bounds and
        // a radius of 50 it becomes 20.
        final float cornerRadius = Math.min(this.cornerRadius, Math.min(width, height) * 0.5f);

        canvas.drawRoundRect(new RectF(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset), cornerRadius, cornerRadius, paint);
        canvas.drawPath(arrowPath, paint);
    }

    @Override
    public final void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        bounds.set(left, top, right, bottom);
        final float arrowMiddleX = (left + right) / 2.f;
        // Drop the arrow from any earlier bounds before drawing the new one
        arrowPath.reset();
        // The tip sits on the bottom edge at center and the base is inset higher and 2×inset wide,
        // meeting the rect's bottom; with inset 6 and bottom 40 the base lies at y 34.
        arrowPath.moveTo(arrowMiddleX, bottom);
        arrowPath.lineTo(arrowMiddleX - inset, bottom - inset);
        arrowPath.lineTo(arrowMiddleX + inset, bottom - inset);
        arrowPath.close();
    }

    @Override
    public final void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
