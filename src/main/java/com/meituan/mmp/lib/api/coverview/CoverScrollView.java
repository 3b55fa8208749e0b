/*
 * Adds nothing to ScrollView; it gives the scrolling cover view its own type.
 */
package com.meituan.mmp.lib.api.coverview;

import android.content.Context;
import android.widget.ScrollView;

/**
 * A scrolling cover view.
 */
public class CoverScrollView extends ScrollView {
    public CoverScrollView(Context context) {
        super(context);
    }
}
