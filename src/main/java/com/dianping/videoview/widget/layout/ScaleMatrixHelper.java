/*
 * Computes Matrix transforms that place content of imageSize inside a view of viewSize for each
 * VideoScaleType. getTransform returns scale-only matrices whose factors are relative to content
 * already stretched to the full view, pivoted at one of nine view points. getPostMatrix instead
 * maps raw content pixels into the view with an absolute scale and translation, and handles three
 * types. Every factor is a float ratio of the two sizes, so a zero dimension yields infinite or
 * NaN factors rather than an exception.
 */
package com.dianping.videoview.widget.layout;

import android.graphics.Matrix;

public class ScaleMatrixHelper {
    private Size imageSize;
    private Size viewSize;

    public ScaleMatrixHelper(Size viewSize, Size imageSize) {
        this.viewSize = viewSize;
        this.imageSize = imageSize;
    }

    /**
     * Types without a case return null, so callers must handle a missing transform.
     */
    public Matrix getTransform(VideoScaleType videoScaleType) {
        switch (videoScaleType) {
            case FIT_X:
                return fitX();
            case FIT_XY:
                return fitXY();
            case FIT_CENTER:
                return fitCenter();
            case FIT_START:
                return fitStart();
            case FIT_END:
                return fitEnd();
            case CENTER:
                return centerAtPivot(PivotPoint.CENTER);
            case CENTER_CROP:
                return cropAtPivot(PivotPoint.CENTER);
            case CENTER_INSIDE:
                return centerInside();
            case CENTER_TOP_CROP:
                return cropAtPivot(PivotPoint.CENTER_TOP);
            case CENTER_BOTTOM_CROP:
                return cropAtPivot(PivotPoint.CENTER_BOTTOM);
            default:
                return null;
        }
    }

    private Matrix makeScaleMatrix(float sx, float sy, float px, float py) {
        Matrix matrix = new Matrix();
        matrix.setScale(sx, sy, px, py);
        return matrix;
    }

    /**
     * Pivot coordinates come from the view size; all nine PivotPoint values have a case, so the
     * exception is only a guard.
     */
    private Matrix scaleAtPivot(float sx, float sy, PivotPoint pivotPoint) {
        switch (pivotPoint) {
            case LEFT_TOP:
                return makeScaleMatrix(sx, sy, 0.0f, 0.0f);
            case LEFT_CENTER:
                return makeScaleMatrix(sx, sy, 0.0f, ((float) this.viewSize.getHeight()) / 2.0f);
            case LEFT_BOTTOM:
                return makeScaleMatrix(sx, sy, 0.0f, (float) this.viewSize.getHeight());
            case CENTER_TOP:
                return makeScaleMatrix(sx, sy, ((float) this.viewSize.getWidth()) / 2.0f, 0.0f);
            case CENTER:
                return makeScaleMatrix(sx, sy, ((float) this.viewSize.getWidth()) / 2.0f, ((float) this.viewSize.getHeight()) / 2.0f);
            case CENTER_BOTTOM:
                return makeScaleMatrix(sx, sy, ((float) this.viewSize.getWidth()) / 2.0f, (float) this.viewSize.getHeight());
            case RIGHT_TOP:
                return makeScaleMatrix(sx, sy, (float) this.viewSize.getWidth(), 0.0f);
            case RIGHT_CENTER:
                return makeScaleMatrix(sx, sy, (float) this.viewSize.getWidth(), ((float) this.viewSize.getHeight()) / 2.0f);
            case RIGHT_BOTTOM:
                return makeScaleMatrix(sx, sy, (float) this.viewSize.getWidth(), (float) this.viewSize.getHeight());
            default:
                throw new IllegalArgumentException("Illegal PivotPoint");
        }
    }

    /**
     * s is the smaller of the view/content ratios, and dividing it by sx and sy gives factors
     * relative to the stretched picture. Example: a 1080x1920 view and a 1920x1080 video give sx
     * 0.5625, sy about 1.778 and s 0.5625, so the factors are 1 and about 0.316, a 1080x607.5
     * picture.
     */
    private Matrix fitAtPivot(PivotPoint pivotPoint) {
        float sx = ((float) this.viewSize.getWidth()) / ((float) this.imageSize.getWidth());
        float sy = ((float) this.viewSize.getHeight()) / ((float) this.imageSize.getHeight());
        float s = Math.min(sx, sy);
        return scaleAtPivot(s / sx, s / sy, pivotPoint);
    }

    /**
     * An identity scale leaves the picture stretched to fill the view.
     */
    private Matrix fitXY() {
        return scaleAtPivot(1.0f, 1.0f, PivotPoint.LEFT_TOP);
    }

    private Matrix fitStart() {
        return fitAtPivot(PivotPoint.LEFT_TOP);
    }

    private Matrix fitCenter() {
        return fitAtPivot(PivotPoint.CENTER);
    }

    private Matrix fitEnd() {
        return fitAtPivot(PivotPoint.RIGHT_BOTTOM);
    }

    /**
     * Keeps the full view width and sets the height from the content aspect ratio times the view
     * width, pivoted at the center. For the example sizes, the y factor is 1080/1920*1080/1920,
     * about 0.316.
     */
    private Matrix fitX() {
        return scaleAtPivot(1.0f, (((((float) this.imageSize.getHeight()) / ((float) this.imageSize.getWidth())) * ((float) this.viewSize.getWidth())) / ((float) this.viewSize.getHeight())) * 1.0f, PivotPoint.CENTER);
    }

    /**
     * Content/view factors shrink or grow the stretched picture back to its native pixel size; for
     * example, a 640x360 video in a 1280x720 view gets 0.5 on both axes.
     */
    private Matrix centerAtPivot(PivotPoint pivotPoint) {
        return scaleAtPivot(((float) this.imageSize.getWidth()) / ((float) this.viewSize.getWidth()), ((float) this.imageSize.getHeight()) / ((float) this.viewSize.getHeight()), pivotPoint);
    }

    /**
     * Like fitAtPivot but with the larger ratio, so the picture covers the view and overflows on
     * one axis. The example sizes give about 3.16 by 1, cropped around the pivot.
     */
    private Matrix cropAtPivot(PivotPoint pivotPoint) {
        float sx = ((float) this.viewSize.getWidth()) / ((float) this.imageSize.getWidth());
        float sy = ((float) this.viewSize.getHeight()) / ((float) this.imageSize.getHeight());
        float s = Math.max(sx, sy);
        return scaleAtPivot(s / sx, s / sy, pivotPoint);
    }

    /**
     * Fits when the content exceeds the view in either dimension and otherwise shows it at native
     * size, so it is never enlarged.
     */
    private Matrix centerInside() {
        if (this.imageSize.getWidth() > this.viewSize.getWidth() || this.imageSize.getHeight() > this.viewSize.getHeight()) {
            return fitCenter();
        }
        return centerAtPivot(PivotPoint.CENTER);
    }

    /**
     * Builds an absolute content-to-view matrix by scaling first and then translating the scaled
     * content; other types return the identity matrix.
     */
    public Matrix getPostMatrix(VideoScaleType scaleType) {
        Matrix matrix = new Matrix();
        float viewWidth = (float) this.viewSize.getWidth();
        float viewHeight = (float) this.viewSize.getHeight();
        float sx = viewWidth / ((float) this.imageSize.getWidth());
        float sy = viewHeight / ((float) this.imageSize.getHeight());
        float s;
        switch (scaleType) {
            case FIT_X:
                // Scales both axes by the width ratio and centers on both. For a 1080x1920 view
                // and a 1920x1080 video, the scale is 0.5625 and the downward shift is
                // (1920-607.5)/2 = 656.25.
                matrix.postScale(sx, sx);
                matrix.postTranslate((viewWidth - (((float) this.imageSize.getWidth()) * sx)) / 2.0f, (viewHeight - (((float) this.imageSize.getHeight()) * sx)) / 2.0f);
                break;
            case CENTER_TOP_CROP:
                s = Math.max(sx, sy);
                matrix.postScale(s, s);
                // Top-aligned cover: the horizontal overflow is split equally, giving a zero or
                // negative shift, and nothing is shifted vertically.
                matrix.postTranslate((viewWidth - (((float) this.imageSize.getWidth()) * s)) / 2.0f, 0.0f);
                break;
            case CENTER_BOTTOM_CROP:
                s = Math.max(sx, sy);
                matrix.postScale(s, s);
                // Bottom-aligned cover: the vertical shift is viewHeight minus the scaled height,
                // zero or negative, which pushes the overflow above the top.
                matrix.postTranslate((viewWidth - (((float) this.imageSize.getWidth()) * s)) / 2.0f, viewHeight - (((float) this.imageSize.getHeight()) * s));
                break;
        }
        return matrix;
    }
}
