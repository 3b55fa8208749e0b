/*
 * Turns raw touches on a RecyclerView into item press, click, long-press and release callbacks.
 * onInterceptTouchEvent feeds every event to a GestureDetector that calls back onDown,
 * onSingleTapUp and onLongPress on this same object, and it handles ACTION_UP itself. Each handler
 * finds the child under the touch point, skips the last adapter position when a
 * HeaderFooterAdapter has a footer, subtracts the header count, and drops negative positions
 * (header rows). The callback then gets the row's holder and the header-adjusted index.
 */
package com.meituan.android.paybase.widgets.powerfulrecyclerview.c;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.meituan.android.paybase.widgets.powerfulrecyclerview.a.HeaderFooterAdapter;
import com.meituan.android.paybase.widgets.powerfulrecyclerview.b.OnItemTouchCallback;

/**
 * RecyclerView item’s touch listener.
 */
public class RecyclerItemTouchListener extends GestureDetector.SimpleOnGestureListener implements
        RecyclerView.OnItemTouchListener {
    private OnItemTouchCallback listener;
    private GestureDetector gestureDetector;
    private RecyclerView recyclerView;

    /**
     * Both arguments are required; the detector is bound to the list's context and reports
     * gestures back to this instance.
     */
    public RecyclerItemTouchListener(RecyclerView recyclerView, OnItemTouchCallback listener) {
        if (recyclerView == null || listener == null) {
            throw new IllegalArgumentException("RecyclerView and Listener arguments can not be null");
        }
        this.recyclerView = recyclerView;
        this.listener = listener;
        gestureDetector = new GestureDetector(recyclerView.getContext(), this);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Release is handled here rather than through the detector, so onItemRelease fires on any
        // lift over an item, whatever the detector made of the gesture.
        if (e.getAction() == MotionEvent.ACTION_UP) {
            handleTouchUp(e);
        }
        // Returning false never claims the event stream, so the RecyclerView keeps scrolling
        // normally while this listener only observes.
        return false;
    }

    /**
     * Left empty: because interception is never claimed, RecyclerView does not route the rest of
     * the gesture here.
     */
    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public boolean onDown(MotionEvent e) {
        View view = findViewUnder(e);
        if (view == null) {
            return super.onDown(e);
        }
        // Example with 2 headers and a footer in an adapter of 10 rows: positions 0 and 1 become
        // -2 and -1 and are ignored, 9 is the footer and is skipped, and 2 is reported as 0.
        int position = recyclerView.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof HeaderFooterAdapter && position == adapter.getItemCount() - 1 &&
                ((HeaderFooterAdapter) adapter).hasFooter()) {
            return super.onDown(e);
        }
        if (adapter instanceof HeaderFooterAdapter) {
            position -= ((HeaderFooterAdapter) adapter).getHeaderCount();
        }
        // The holder is looked up by the raw adapter position, so callers get the touched row's
        // holder alongside an index that excludes headers; it may be null if no holder is bound
        // there.
        RecyclerView.ViewHolder holder = findViewHolder(recyclerView.getChildAdapterPosition(view));
        if (position < 0) {
            return super.onDown(e);
        }
        listener.onItemPress(holder, position);
        // The pressed state set here is cleared by onSingleTapUp, onLongPress or handleTouchUp.
        view.setPressed(true);
        return super.onDown(e);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        View view = findViewUnder(e);
        if (view == null) {
            return false;
        }
        // Pressed state is cleared before the footer and header checks, so those rows are
        // un-pressed too.
        view.setPressed(false);
        int position = recyclerView.getChildAdapterPosition(view);
        RecyclerView.ViewHolder holder = findViewHolder(position);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof HeaderFooterAdapter && position == adapter.getItemCount() - 1 &&
                ((HeaderFooterAdapter) adapter).hasFooter()) {
            return false;
        }
        // Adjust position by the header count if adapted by {@link HeaderFooterAdapter}.
        if (adapter instanceof HeaderFooterAdapter) {
            position -= ((HeaderFooterAdapter) adapter).getHeaderCount();
        }
        if (position < 0) {
            return false;
        }
        listener.onItemClick(holder, position);
        // True only when a click was actually delivered to the callback.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        View view = findViewUnder(e);
        if (view == null) {
            return;
        }
        int position = recyclerView.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof HeaderFooterAdapter && position == adapter.getItemCount() - 1 &&
                ((HeaderFooterAdapter) adapter).hasFooter()) {
            return;
        }
        if (adapter instanceof HeaderFooterAdapter) {
            position -= ((HeaderFooterAdapter) adapter).getHeaderCount();
        }
        RecyclerView.ViewHolder holder = findViewHolder(recyclerView.getChildAdapterPosition(view));
        if (position < 0) {
            return;
        }
        // Raw screen coordinates are passed, not coordinates relative to the list.
        listener.onItemLongPress(holder, position, e.getRawX(), e.getRawY());
        view.setPressed(false);
    }

    /**
     * Coordinates are relative to the RecyclerView; null means no child lies under the point.
     */
    private View findViewUnder(MotionEvent e) {
        return recyclerView.findChildViewUnder(e.getX(), e.getY());
    }

    private RecyclerView.ViewHolder findViewHolder(int position) {
        return recyclerView.findViewHolderForAdapterPosition(position);
    }

    /**
     * Mirrors the onDown filtering so press and release are reported for the same rows with the
     * same adjusted index.
     */
    private void handleTouchUp(MotionEvent e) {
        View view = findViewUnder(e);
        if (view == null) {
            return;
        }
        int position = recyclerView.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof HeaderFooterAdapter && position == adapter.getItemCount() - 1 &&
                ((HeaderFooterAdapter) adapter).hasFooter()) {
            return;
        }
        if (adapter instanceof HeaderFooterAdapter) {
            position -= ((HeaderFooterAdapter) adapter).getHeaderCount();
        }
        RecyclerView.ViewHolder holder = findViewHolder(recyclerView.getChildAdapterPosition(view));
        if (position < 0) {
            return;
        }
        listener.onItemRelease(holder, position);
        view.setPressed(false);
    }
}
