/*
 * An ImageButton that keeps analytics data in the public gaUserInfo and builds a GAViewHelper with
 * it; setGAString forwards the element and title to that helper.
 */
package com.dianping.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.dianping.judas.GAViewHelper;

/**
 * A plain ImageButton that also carries the analytics strings of its events.
 */
public class NovaImageButton extends ImageButton {
    public GAUserInfo gaUserInfo = new GAUserInfo();
    /**
     * Field order matters: gaUserInfo is assigned first, so this gets the object rather than null.
     */
    private final GAViewHelper gaHelper = new GAViewHelper(this, gaUserInfo);

    public NovaImageButton(Context context) {
        super(context);
    }

    public NovaImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGAString(String element, String title) {
        gaHelper.setGAString(element, title);
    }
}
