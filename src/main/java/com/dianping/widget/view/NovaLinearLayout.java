/*
 * A LinearLayout that keeps analytics data in the public gaUserInfo and builds a GAViewHelper from
 * it and itself; setGAString forwards the element and title there.
 */
package com.dianping.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dianping.judas.GAViewHelper;

/**
 * A plain LinearLayout that also carries the analytics strings of its events.
 */
public class NovaLinearLayout extends LinearLayout {
    public GAUserInfo gaUserInfo = new GAUserInfo();
    /**
     * Must stay below gaUserInfo: fields initialise in order, and swapping them would pass null.
     */
    private final GAViewHelper gaHelper = new GAViewHelper(this, gaUserInfo);

    public NovaLinearLayout(Context context) {
        super(context);
    }

    public NovaLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGAString(String element, String title) {
        gaHelper.setGAString(element, title);
    }
}
