package com.meituan.mmp.lib.page.view;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

/**
 * A page's navigation bar, which the host's NavigationBarFactory supplies. The back icon goes
 * back as the back key does; this app shares nothing, so the share icon does nothing.
 */
public abstract class CustomNavigationBar extends RelativeLayout {

    public CustomNavigationBar(Context context) {
        super(context);
    }

    public abstract void setNavigationBarTitle(CharSequence title);

    public abstract void setNavigationBarTextColor(int color);

    public abstract void setNavigationBarIconColor(int color);

    public abstract void showNavigationBarLoading();

    public abstract void hideNavigationBarLoading();

    public abstract void showNavigationBarMenu();

    public abstract void hideNavigationBarMenu();

    protected void onUserClickBackIcon() {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).onBackPressed();
        }
    }

    protected void onUserClickShareIcon() {
    }
}
