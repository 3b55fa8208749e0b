/*
 * A Button that keeps its analytics data in the public gaUserInfo and gives both to a GAViewHelper
 * built for it; setGAString passes the element and title on to that helper.
 */
package com.dianping.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.dianping.judas.GAViewHelper;

/**
 * A plain Button that also carries the analytics strings of its events.
 */
public class NovaButton extends Button {
    public GAUserInfo gaUserInfo = new GAUserInfo();
    /**
     * Declared after gaUserInfo, so the helper receives the object rather than null.
     */
    private final GAViewHelper gaHelper = new GAViewHelper(this, gaUserInfo);

    public NovaButton(Context context) {
        super(context);
    }

    public NovaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGAString(String element, String title) {
        gaHelper.setGAString(element, title);
    }
}
