/*
 * Puts an error text over a root ViewGroup and removes it again; showError and hideError both
 * locate the view through find, which looks only at the root's direct children, so repeated shows
 * refill one view rather than stack new ones.
 */
package com.meituan.android.paybase.widgets.neterrorview;

import android.view.ViewGroup;

/**
 * Lays an error view over a screen's root view, one at the most, and takes it away again.
 */
public final class NetErrorViewUtils {
    private NetErrorViewUtils() {
    }

    public static void showError(ViewGroup root, NetErrorView.ErrorType type, String title, String message, int code) {
        NetErrorView view = find(root);
        if (view == null) {
            view = new NetErrorView(root.getContext());
            // Added last and filling the root, so it is drawn above the screen's other children.
            root.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        view.show(type, title, message, code);
    }

    public static void hideError(ViewGroup root) {
        NetErrorView view = find(root);
        if (view != null) {
            root.removeView(view);
        }
    }

    private static NetErrorView find(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof NetErrorView) {
                return (NetErrorView) root.getChildAt(i);
            }
        }
        return null;
    }
}
