package com.dianping.lite.message.widgets;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A red badge with a count, for the red-alert tag it belongs to; hidden when it has no text.
 */
public class RedAlertView extends TextView {
    private String tagId;

    public RedAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(0xFF, 0x33, 0x33));
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public void setRedAlertText(String text) {
        setText(text);
        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void clearPadding() {
        setPadding(0, 0, 0, 0);
    }
}
