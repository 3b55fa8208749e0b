/*
 * Clips drawing to a rounded rectangle whose corners are chosen by setCornerRadius, which stores
 * the radius and flags and then redraws.
 */
package com.dianping.imagemanager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view whose chosen corners can be rounded.
 */
public class DPImageView extends ImageView {
    private float cornerRadius;
    /**
     * Flags in the order top-left, top-right, bottom-left, bottom-right.
     */
    private final boolean[] roundedCorners = new boolean[4];
    private final Path clip = new Path();

    public DPImageView(Context context) {
        super(context);
    }

    public DPImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rounds the top-left, top-right, bottom-left and bottom-right corners as the flags say.
     */
    public void setCornerRadius(float radius, boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        cornerRadius = radius;
        roundedCorners[0] = topLeft;
        roundedCorners[1] = topRight;
        roundedCorners[2] = bottomLeft;
        roundedCorners[3] = bottomRight;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of zero or less draws with no clip at all, whatever the flags say.
        if (cornerRadius > 0) {
            float tl = roundedCorners[0] ? cornerRadius : 0;
            float tr = roundedCorners[1] ? cornerRadius : 0;
            float bl = roundedCorners[2] ? cornerRadius : 0;
            float br = roundedCorners[3] ? cornerRadius : 0;
            clip.reset();
            // addRoundRect takes x,y radius pairs clockwise from top-left, so bottom-right comes
            // before bottom-left; radius 8 with only the top corners gives {8,8,8,8,0,0,0,0}.
            clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), new float[]{tl, tl, tr, tr, br, br, bl, bl}, Path.Direction.CW);
            // The clip is set before super.onDraw, so the image is painted inside the shape.
            canvas.clipPath(clip);
        }
        super.onDraw(canvas);
    }
}
