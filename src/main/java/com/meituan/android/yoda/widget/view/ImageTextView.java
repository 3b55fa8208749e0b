package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A title with an icon before it: the icon at the text's height, spaced from the text and padded
 * above and below by the given dp.
 */
public class ImageTextView extends TextView {
    public ImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContent(String text, Bitmap icon, int spacingDp, int paddingDp) {
        float density = getResources().getDisplayMetrics().density;
        setText(text);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), icon);
        int size = (int) getTextSize();
        drawable.setBounds(0, 0, size, size);
        setCompoundDrawables(drawable, null, null, null);
        setCompoundDrawablePadding((int) (spacingDp * density));
        setPadding(getPaddingLeft(), (int) (paddingDp * density), getPaddingRight(), (int) (paddingDp * density));
    }
}
