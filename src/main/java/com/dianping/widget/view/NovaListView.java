/*
 * A ListView that holds analytics data in the public gaUserInfo and gives it to a GAViewHelper
 * made for it; setGAString forwards the element and title there.
 */
package com.dianping.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.dianping.judas.GAViewHelper;

/**
 * A plain ListView that also carries the analytics strings of its events.
 */
public class NovaListView extends ListView {
    public GAUserInfo gaUserInfo = new GAUserInfo();
    /**
     * gaUserInfo is declared first, so it is already set when this helper is built.
     */
    private final GAViewHelper gaHelper = new GAViewHelper(this, gaUserInfo);

    public NovaListView(Context context) {
        super(context);
    }

    public NovaListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGAString(String element, String title) {
        gaHelper.setGAString(element, title);
    }
}
