/*
 * A web view for one page that queues script evaluations until both onPageReady and
 * setAllowEvaluate(true) have happened, then runs them in arrival order. While evaluation is
 * barred after the page is ready, the queue is held at 20 by running its oldest entry as each new
 * one arrives. It also takes over touches that start within 50 raw px of the left screen edge and
 * reports movement and release to a SwipeListener. During such a swipe, a parent
 * X5SwipeRefreshLayout is kept from intercepting or refreshing.
 */
package com.meituan.mmp.lib.page.view;

import android.content.Context;
import android.support.v4.util.Pair;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.webkit.ValueCallback;

import com.meituan.mmp.lib.config.AppConfig;
import com.meituan.mmp.lib.web.HeraWebView;
import com.meituan.mmp.lib.web.WebViewConfig;
import com.meituan.mmp.lib.widget.X5SwipeRefreshLayout;

import java.util.LinkedList;

/**
 * webview that renders a page
 */
public class PageWebView extends HeraWebView {

    private String contentUrl;
    private String openType;

    private boolean pageReady;
    private boolean allowEvaluate;
    /**
     * Scripts paired with their callbacks, in arrival order, and touched only inside this object's
     * synchronized methods.
     */
    private LinkedList<Pair<String, ValueCallback<String>>> pendingEvaluations = new LinkedList<>();
    private SwipeListener swipeListener;
    /**
     * Kept so the parent refresh layout can be set back to this value after a non-swipe gesture
     * ends.
     */
    private boolean refreshEnabled;
    private float touchStartX;
    private boolean swiping;

    public PageWebView(Context context, AppConfig config, WebViewConfig webviewConfig) {
        super(context, config, webviewConfig);
        swiping = false;
    }

    public int getViewId() {
        return hashCode();
    }

    /**
     * content url of this page
     */
    public void setContentUrl(String url) {
        this.contentUrl = url;
    }

    public void setOpenType(String type) {
        this.openType = type;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getOpenType() {
        return openType;
    }

    /**
     * runs the pending scripts once evaluation is allowed and the page is ready
     */
    public synchronized void setAllowEvaluate(boolean allow) {
        this.allowEvaluate = allow;
        // A flush needs both flags, and calling with false only stores the flag so later scripts
        // queue again.
        if (allow && pageReady && pendingEvaluations.size() > 0) {
            for (Pair<String, ValueCallback<String>> data : pendingEvaluations) {
                // The super call skips this class's gate, so queued entries run directly and in
                // the order they were added.
                super.evaluateJavascript(data.first, data.second);
            }
            pendingEvaluations.clear();
        }
    }

    public synchronized void onPageReady() {
        // Re-applying the current allow flag reuses its flush path, so queued scripts run now if
        // evaluation was already allowed.
        pageReady = true;
        // try run pending evaluation
        setAllowEvaluate(allowEvaluate);
    }

    @Override
    public synchronized void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        if (!pageReady || !allowEvaluate) {
            // if page is not ready, or can not evaluate, pending this js.
            // if page is ready and pending js messages reach 20, run the first message right away.
            if (pageReady && pendingEvaluations.size() >= 20) {
                // Example: with the page ready, evaluation barred and 20 entries queued, a new
                // script first runs the oldest one, so the queue stays at 20.
                Pair<String, ValueCallback<String>> pair = pendingEvaluations.pop();
                super.evaluateJavascript(pair.first, pair.second);
                pendingEvaluations.add(new Pair<>(script, resultCallback));
            } else {
                pendingEvaluations.add(new Pair<>(script, resultCallback));
            }
            return;
        }
        // Both flags are set and the queue was already flushed, so the script runs at once.
        super.evaluateJavascript(script, resultCallback);
    }

    /**
     * 手势侧滑返回
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A swipe begins only on ACTION_DOWN; later events are consumed only while swiping stays
        // true.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                swiping = false;
                // 从屏幕最左侧按下时, 禁止父view截获touch事件并禁用swipeRefresh, 由本view处理侧滑
                if (ev.getRawX() > 50 || swipeListener == null) {
                    // Touches starting more than 50 raw px from the left, or with no listener set,
                    // fall through to normal handling.
                    swiping = false;
                    break;
                } else {
                    // Disabling the refresh layout keeps a pull-to-refresh from starting during
                    // the swipe.
                    ViewParent parentView = getParent();
                    if (parentView != null && parentView instanceof X5SwipeRefreshLayout) {
                        parentView.requestDisallowInterceptTouchEvent(true);
                        ((X5SwipeRefreshLayout) parentView).setEnabled(false);
                    }
                    swiping = true;
                    touchStartX = ev.getRawX();
                    // Returning true without calling super keeps this gesture's down event from
                    // the page content.
                    return true;
                }
            case MotionEvent.ACTION_MOVE:
                if (swiping) {
                    // Distance is measured from the previous event, not the start, so onSwipeMove
                    // gets deltas; for example, a down at 10 followed by moves to 30 and then 45
                    // reports 20 and then 15.
                    float swipeDis = ev.getRawX() - touchStartX;
                    swipeListener.onSwipeMove(swipeDis);
                    touchStartX = ev.getRawX();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    // ACTION_CANCEL ends a swipe the same way as ACTION_UP, passing that event's
                    // raw x.
                    swipeListener.onSwipeEnd(ev.getRawX());
                    return true;
                } else {
                    // For ordinary gestures the parent may intercept again, and refresh returns to
                    // the refreshEnabled setting.
                    ViewParent parentView = getParent();
                    if (parentView != null && parentView instanceof X5SwipeRefreshLayout) {
                        parentView.requestDisallowInterceptTouchEvent(false);
                        ((X5SwipeRefreshLayout) parentView).setEnabled(refreshEnabled);
                    }
                }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Receives per-event horizontal deltas and the raw x where the gesture ended.
     */
    public interface SwipeListener {
        void onSwipeMove(float dis);
        void onSwipeEnd(float upX);
    }

    public void setSwipeListener(SwipeListener listener) {
        this.swipeListener = listener;
    }

    /**
     * Only stored here; it reaches the parent refresh layout when the next non-swipe gesture ends.
     */
    public void setRefreshEnable(boolean enableRefresh) {
        this.refreshEnabled = enableRefresh;
    }

    public boolean isRefreshEnabled() {
        return this.refreshEnabled;
    }
}
