/*
 * Shows a video preview image whose matrix is rebuilt after every layout and every drawable
 * update, so the picture follows a VideoScaleType. With fitInside set, the drawable is scaled to
 * at most half of the frame in each dimension, never enlarged, and centred. Otherwise
 * ScaleMatrixHelper builds the matrix from the frame size and drawable size.
 */
package com.dianping.videoview.widget.video.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import com.dianping.imagemanager.DPImageView;
import com.dianping.videoview.widget.layout.ScaleMatrixHelper;
import com.dianping.videoview.widget.layout.Size;
import com.dianping.videoview.widget.layout.VideoScaleType;

public class VideoPreviewImageView extends DPImageView {
    private VideoScaleType videoScaleType;

    public VideoPreviewImageView(Context context) {
        super(context);
        setAnimatedImageLooping(0);
    }

    public void setVideoScaleType(VideoScaleType scaleType) {
        videoScaleType = scaleType;
        // Keeps the video scale type for the matrix and also sets the matching ImageView scale
        // type.
        setScaleType(scaleType.toImageScaleType());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateImageMatrix();
    }

    @Override
    protected void onDrawableUpdated(Drawable drawable, boolean isAnimatable, boolean canResize) {
        super.onDrawableUpdated(drawable, isAnimatable, canResize);
        updateImageMatrix();
    }

    /**
     * The frame is the content area inside the padding; nothing changes until the view has a
     * positive size and a drawable.
     */
    private void updateImageMatrix() {
        int frameWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int frameHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        if (frameWidth > 0 && frameHeight > 0 && getDrawable() != null) {
            Matrix postMatrix;
            float scale;
            int drawableWidth = getDrawable().getIntrinsicWidth();
            int drawableHeight = getDrawable().getIntrinsicHeight();
            if (fitInside) {
                postMatrix = new Matrix();
                // For example, a 400x300 frame with a 100x100 drawable gives min(2, 1.5) capped to
                // 1, so it is offset by (150, 100). A 1000x500 drawable gives 0.2, drawn as
                // 200x100 at (100, 100).
                scale = Math.min(1f, Math.min(frameWidth / 2f / drawableWidth, frameHeight / 2f / drawableHeight));

                postMatrix.postScale(scale, scale);
                postMatrix.postTranslate((frameWidth - scale * drawableWidth) / 2f,
                        (frameHeight - scale * drawableHeight) / 2f);
            } else {
                ScaleMatrixHelper helper = new ScaleMatrixHelper(new Size(frameWidth, frameHeight),
                        new Size(drawableWidth, drawableHeight));
                postMatrix = helper.getPostMatrix(videoScaleType);
            }
            setImageMatrix(postMatrix);
        }
    }
}
