/*
 * Draws a 300-degree stroked arc whose start angle a repeating animator turns through 0–360.
 * setRunning starts or cancels the turning, and every animation frame stores the new angle and
 * asks for a redraw.
 */
package com.meituan.android.yoda.widget.drawable;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A refresh arc that turns while it runs.
 */
public class LoadingDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0, 360);
    private float angle;

    public LoadingDrawable() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        // One full turn takes 800 ms and repeats without end until it is cancelled.
        animator.setDuration(800);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Stores the frame's angle and invalidates, so that draw uses the latest value.
                angle = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
    }

    public LoadingDrawable setColor(int color) {
        paint.setColor(color);
        return this;
    }

    public void setRunning(boolean running) {
        if (running) {
            animator.start();
        } else {
            // Cancelling leaves the arc at its last angle instead of resetting it.
            animator.cancel();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The bounds are inset by the 4-pixel stroke width so that the stroke stays fully inside
        // them.
        RectF oval = new RectF(getBounds());
        oval.inset(paint.getStrokeWidth(), paint.getStrokeWidth());
        // The arc sweeps 300 of 360 degrees and is not joined to the centre, which leaves a
        // 60-degree gap that turns with the angle.
        canvas.drawArc(oval, angle, 300, false, paint);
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
