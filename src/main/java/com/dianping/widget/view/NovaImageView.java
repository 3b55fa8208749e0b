/*
 * An ImageView carrying analytics data in the public gaUserInfo, handed with the view to a
 * GAViewHelper; setGAString forwards element and title to it.
 */
package com.dianping.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dianping.judas.GAViewHelper;

/**
 * A plain ImageView that also carries the analytics strings of its events.
 */
public class NovaImageView extends ImageView {
    public GAUserInfo gaUserInfo = new GAUserInfo();
    /**
     * Initialised after gaUserInfo in declaration order, so the helper is given the object rather
     * than null.
     */
    private final GAViewHelper gaHelper = new GAViewHelper(this, gaUserInfo);

    public NovaImageView(Context context) {
        super(context);
    }

    public NovaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGAString(String element, String title) {
        gaHelper.setGAString(element, title);
    }
}
