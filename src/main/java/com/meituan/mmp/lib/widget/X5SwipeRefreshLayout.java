package com.meituan.mmp.lib.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;

/**
 * The pull-to-refresh container of a page's web view.
 */
public class X5SwipeRefreshLayout extends SwipeRefreshLayout {
    public X5SwipeRefreshLayout(Context context) {
        super(context);
    }
}
