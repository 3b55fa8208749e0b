package com.meituan.mmp.lib.page.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The container of a native view placed over a page (a map, a camera, an image).
 */
public class CoverViewWrapper extends FrameLayout {

    public CoverViewWrapper(Context context, View content) {
        super(context);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The wrapped view when it is of the given type, else null.
     */
    public <T extends View> T getContentView(Class<T> type) {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        return type.isInstance(content) ? type.cast(content) : null;
    }

    public <T extends View> T getView(Class<T> type) {
        return getContentView(type);
    }

    /**
     * The first view of the given type in this container, searched depth first.
     */
    public <T extends View> T findChildOfType(Class<T> type) {
        return find(this, type);
    }

    private static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup) {
                T found = find((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Takes the container off its page.
     */
    public void release() {
        removeAllViews();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
