/*
 * Builds a custom navigation bar for a page, told whether that page is the first one.
 */
package com.meituan.mmp.lib.page.view;

import android.content.Context;
import android.support.annotation.Keep;

@Keep
public interface NavigationBarFactory {
    CustomNavigationBar onCreateCustomNavigationBar(Context context, boolean isFirstPage);
}
