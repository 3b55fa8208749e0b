package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The masked-value field of the name screen.
 */
public class TextSuccessInputView extends TextInputView {
    public TextSuccessInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
