/*
 * Draws a circle centred in the view: a stroked ring when unchecked and a filled disc when
 * checked. Both setters change state and invalidate, so that onDraw repaints with the current
 * colour and check state.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round check mark: a ring, filled in its colour when checked.
 */
public class RoundCheckBox extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;

    public RoundCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Black is the colour until setColor is called.
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(2);
    }

    public RoundCheckBox setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
        return this;
    }

    public RoundCheckBox setColor(int color) {
        paint.setColor(color);
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the smaller side minus the stroke width, which keeps the ring inside
        // the view. For example, a 40×30 view with a 2-pixel stroke gets a radius of 13.
        float radius = Math.min(getWidth(), getHeight()) / 2f - paint.getStrokeWidth();
        // The style is switched on the shared paint during each draw, so the same paint serves
        // both states.
        paint.setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
