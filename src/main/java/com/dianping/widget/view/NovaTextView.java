/*
 * A TextView that keeps analytics data in the public gaUserInfo and builds a GAViewHelper with it;
 * setGAString forwards the element and title to that helper.
 */
package com.dianping.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dianping.judas.GAViewHelper;

/**
 * A plain TextView that also carries the analytics strings of its events.
 */
public class NovaTextView extends TextView {
    public GAUserInfo gaUserInfo = new GAUserInfo();
    /**
     * Placed after gaUserInfo so that field is set, not null, when the helper is built.
     */
    private final GAViewHelper gaHelper = new GAViewHelper(this, gaUserInfo);

    public NovaTextView(Context context) {
        super(context);
    }

    public NovaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGAString(String element, String title) {
        gaHelper.setGAString(element, title);
    }
}
