package com.meituan.mmp.lib.page.view;

import android.content.Context;

public class FirstPageNoBackNavigationBar extends MTNavigationBar {
    public FirstPageNoBackNavigationBar(Context context, boolean showBack) {
        super(context);
        if (showBack) {
            // INVISIBLE rather than GONE, so the back icon keeps its space and the title does not
            // shift.
            backIcon.setVisibility(INVISIBLE);
        }
    }
}
