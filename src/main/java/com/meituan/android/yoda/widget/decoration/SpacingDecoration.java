/*
 * Reserves space under each child of a RecyclerView and paints a rectangle of the given colour
 * into that space. getItemOffsets makes the room, and onDraw fills it on every redraw.
 */
package com.meituan.android.yoda.widget.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A divider line of the colour and height under each row of a list.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final float height;

    public SpacingDecoration(int color, float height) {
        paint.setColor(color);
        this.height = height;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The height is rounded up so that a fractional line still fits in whole pixels: for
        // example, 0.5 gives a 1-pixel gap. The painted rectangle then never spills into the next
        // row.
        outRect.set(0, 0, 0, (int) Math.ceil(height));
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The rectangle spans the child's width, from its bottom edge down by height, which is
            // the space reserved above.
            canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + height, paint);
        }
    }
}
