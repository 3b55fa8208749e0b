package com.meituan.mmp.lib.api.canvas;

import android.graphics.Paint;

/**
 * A paint that also carries the text baseline the text commands draw against.
 */
public class CanvasPaint extends Paint {
    public enum TextBaseline {
        TOP, MIDDLE, BOTTOM, NORMAL
    }

    public TextBaseline baseline = TextBaseline.NORMAL;

    public CanvasPaint(Style style) {
        super(ANTI_ALIAS_FLAG);
        setStyle(style);
    }
}
