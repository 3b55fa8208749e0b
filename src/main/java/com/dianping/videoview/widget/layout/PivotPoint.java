package com.dianping.videoview.widget.layout;

/**
 * Nine anchor points forming a 3x3 grid (left, center or right by top, center or bottom), used as
 * scale pivots.
 */
public enum PivotPoint {
    LEFT_TOP,
    LEFT_CENTER,
    LEFT_BOTTOM,
    CENTER_TOP,
    CENTER,
    CENTER_BOTTOM,
    RIGHT_TOP,
    RIGHT_CENTER,
    RIGHT_BOTTOM
}
