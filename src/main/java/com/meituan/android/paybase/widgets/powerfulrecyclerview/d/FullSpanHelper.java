/*
 * Routes full-span and footer requests to a RecyclerView's HeaderFooterAdapter and does nothing
 * when the adapter is absent or of another type. applyFullSpan reads the span count from a grid or
 * staggered grid layout manager, or uses 1 otherwise, and passes it with the view to setFullSpan.
 * notifyFooterChanged hands the footer view to setFooter. One shared instance is created lazily on
 * first use.
 */
package com.meituan.android.paybase.widgets.powerfulrecyclerview.d;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.meituan.android.paybase.widgets.powerfulrecyclerview.a.HeaderFooterAdapter;

/**
 * Singleton full span controller for grid style lists.
 */
public class FullSpanHelper {

    /**
     * volatile is required for the double-checked locking below, so other threads never see a
     * partly constructed instance.
     */
    private static volatile FullSpanHelper instance;
    private int lastSpan = -1;
    private boolean initialized = false;
    private int spanIndex = 0;

    public static FullSpanHelper getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from
            // creating two instances.
            synchronized (FullSpanHelper.class) {
                if (instance == null) {
                    instance = new FullSpanHelper();
                }
            }
        }
        return instance;
    }

    public void applyFullSpan(RecyclerView recyclerView, View view) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        HeaderFooterAdapter wrapperAdapter;
        if (adapter == null || !(adapter instanceof HeaderFooterAdapter)) {
            return;
        } else {
            wrapperAdapter = (HeaderFooterAdapter) adapter;
        }

        // Once the adapter reports a footer, the span is no longer applied.
        if (wrapperAdapter.hasFooter()) {
            return;
        }
        // Example: a GridLayoutManager with 3 spans gives setFullSpan(view, 3); a plain
        // LinearLayoutManager keeps 1.
        int spanCount = 1;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        wrapperAdapter.setFullSpan(view, spanCount);
    }

    public void notifyFooterChanged(RecyclerView recyclerView, View footer) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        HeaderFooterAdapter wrapperAdapter;
        if (adapter == null || !(adapter instanceof HeaderFooterAdapter)) {
            return;
        } else {
            wrapperAdapter = (HeaderFooterAdapter) adapter;
        }

        wrapperAdapter.setFooter(footer);
    }
}
