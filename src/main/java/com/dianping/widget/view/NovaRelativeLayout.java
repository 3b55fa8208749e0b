/*
 * A RelativeLayout holding analytics data in the public gaUserInfo and passing it to a
 * GAViewHelper made for it; setGAString forwards the element and title.
 */
package com.dianping.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dianping.judas.GAViewHelper;

/**
 * A plain RelativeLayout that also carries the analytics strings of its events.
 */
public class NovaRelativeLayout extends RelativeLayout {
    public GAUserInfo gaUserInfo = new GAUserInfo();
    /**
     * Depends on field order: gaUserInfo initialises first, so the helper receives the object
     * rather than null.
     */
    private final GAViewHelper gaHelper = new GAViewHelper(this, gaUserInfo);

    public NovaRelativeLayout(Context context) {
        super(context);
    }

    public NovaRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGAString(String element, String title) {
        gaHelper.setGAString(element, title);
    }
}
