/*
 * An ImageView subclass that only passes its constructor arguments on to ImageView.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A verification screen's image.
 */
public class BaseImageView extends ImageView {
    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
