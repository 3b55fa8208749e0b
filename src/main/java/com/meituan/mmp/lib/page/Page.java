/*
 * Builds a page view in which the web view sits in a pull-to-refresh layout that fills the page.
 * Cover views are added as direct children on top of it. A cover view is found by comparing its
 * view id with a key hash. insertCoverView and updateCoverView both place views from the call's
 * position, read through DisplayUtils.parseRect as left, top, width and height. Touches on a
 * wrapper go through a TouchEventDispatcher to the bridge, tagged with the wrapper's id and the
 * page's view id.
 */
package com.meituan.mmp.lib.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.meituan.mmp.lib.api.coverview.TouchEventDispatcher;
import com.meituan.mmp.lib.bridge.PageBridge;
import com.meituan.mmp.lib.page.view.CoverViewWrapper;
import com.meituan.mmp.lib.page.view.PageWebView;
import com.meituan.mmp.lib.util.DisplayUtils;
import com.meituan.mmp.lib.widget.X5SwipeRefreshLayout;

import org.json.JSONObject;

/**
 * One page of a mini-program: its web view, in a pull-to-refresh container, and the native
 * cover views placed over it. A cover view's touches go to the page as touch events.
 */
public class Page extends FrameLayout {
    private final PageWebView webView;
    private final PageBridge bridge;

    public Page(Context context, PageWebView webView, PageBridge bridge) {
        super(context);
        this.webView = webView;
        this.bridge = bridge;
        X5SwipeRefreshLayout refreshLayout = new X5SwipeRefreshLayout(context);
        // Whether pull-to-refresh is enabled is decided once, from the web view, when the page is
        // built.
        refreshLayout.setEnabled(webView.isRefreshEnabled());
        refreshLayout.addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public PageWebView getWebView() {
        return webView;
    }

    public int getViewId() {
        return webView.getViewId();
    }

    /**
     * The cover view whose id is the given key hash, or null.
     */
    public CoverViewWrapper getCoverView(int viewHash) {
        // Only direct children are searched, and the first matching id wins.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CoverViewWrapper && child.getId() == viewHash) {
                return (CoverViewWrapper) child;
            }
        }
        return null;
    }

    /**
     * Wraps the view and places it where the call's "position" says; false without a position.
     */
    @SuppressLint("ClickableViewAccessibility")
    public boolean insertCoverView(View view, final JSONObject param) {
        float[] rect = DisplayUtils.parseRect(param);
        if (rect == null) {
            return false;
        }
        final CoverViewWrapper wrapper = new CoverViewWrapper(getContext(), view);
        // Each wrapper gets its own dispatcher, using the system touch slop in pixels, so each
        // cover view's gestures are tracked apart.
        final TouchEventDispatcher touches = new TouchEventDispatcher(ViewConfiguration.get(getContext()).getScaledTouchSlop());
        wrapper.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The wrapper's id, read at each event, names the target for the page's bridge.
                touches.dispatch(event, String.valueOf(wrapper.getId()), getViewId(), bridge);
                // Returning false leaves the event to the wrapper's own handling.
                return false;
            }
        });
        addView(wrapper, layoutParams(rect));
        return true;
    }

    public void updateCoverView(CoverViewWrapper wrapper, JSONObject param) {
        float[] rect = DisplayUtils.parseRect(param);
        if (rect != null) {
            wrapper.setLayoutParams(layoutParams(rect));
        }
    }

    private static LayoutParams layoutParams(float[] rect) {
        // A width or height of zero or less means wrap content, and values are truncated: [10.7,
        // 20, 0, 50] gives margins 10 and 20, a wrap-content width and a height of 50.
        LayoutParams lp = new LayoutParams(rect[2] > 0 ? (int) rect[2] : LayoutParams.WRAP_CONTENT,
                rect[3] > 0 ? (int) rect[3] : LayoutParams.WRAP_CONTENT);
        lp.leftMargin = (int) rect[0];
        lp.topMargin = (int) rect[1];
        return lp;
    }
}
