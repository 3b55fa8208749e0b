/*
 * A MTNavigationBar that, when built for the first page, makes its back icon invisible while it
 * still holds its layout space.
 */
package com.meituan.mmp.lib.page.view;

import android.content.Context;

public class FirstPageNoBackNavigationBar extends MTNavigationBar {
    public FirstPageNoBackNavigationBar(Context context, boolean isFirstPage) {
        super(context);
        if (isFirstPage) {
            backIcon.setVisibility(INVISIBLE);
        }
    }
}
