/*
 * Calls OnLoadMoreListener when scrolling stops with the last adapter item fully visible. A scroll
 * listener recomputes atBottom on each scroll and, on SCROLL_STATE_IDLE, fires onLoadMore once and
 * starts every collected LoadMoreView. loadEnabled then stays false until resetAndAttach restores
 * it, so there is at most one load per reset. attachFooterView collects the footer's loading
 * views, applies full span and registers the scroll listener; attachWhenRecyclerView and
 * detachFooter pass the footer to the adapter through FullSpanHelper.
 */
package com.meituan.android.paybase.widgets.powerfulrecyclerview.d;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.paybase.widgets.powerfulrecyclerview.PowerfulRecyclerView;
import com.meituan.android.paybase.widgets.powerfulrecyclerview.b.LoadMoreView;
import com.meituan.android.paybase.widgets.powerfulrecyclerview.b.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The controller for loading more behavior,to manage all loading more logic.
 */
public class LoadMoreController {
    private PowerfulRecyclerView recyclerView;
    private OnLoadMoreListener loadMoreListener;
    private List<LoadMoreView> loadingViews;
    /**
     * True while the last item is fully visible, as measured by the most recent scroll callback.
     */
    private boolean atBottom = false;
    /**
     * Cleared when a load fires; only resetAndAttach sets it back.
     */
    private boolean loadEnabled = true;
    /**
     * The first onScrolled call is ignored, so the callback RecyclerView makes after layout does
     * not count as reaching the bottom; it is never re-armed, even by resetAndAttach.
     */
    private boolean skipFirstScroll = true;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (skipFirstScroll) {
                skipFirstScroll = false;
                return;
            }

            // GridLayoutManager also passes this check. Example: 20 items with last fully visible
            // index 19 gives 19 + 1 == 20, so atBottom is true.
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                if (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition
                        ()
                        + 1 == recyclerView
                        .getAdapter().getItemCount()) {
                    atBottom = true;
                } else {
                    atBottom = false;
                }
            } else {
                // Any other layout manager is cast to StaggeredGridLayoutManager, and only the
                // last span's entry is compared. atBottom is set only when it was false, so two
                // consecutive callbacks at the bottom leave it false.
                int[] lastVisiblePositions = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager())
                        .findLastCompletelyVisibleItemPositions(null);
                if (lastVisiblePositions[lastVisiblePositions.length - 1] + 1 == recyclerView
                        .getAdapter().getItemCount() && !atBottom) {
                    atBottom = true;
                } else {
                    atBottom = false;
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // The outer controller's list is named explicitly because the parameter shadows
                // the field.
                if (atBottom && loadEnabled && LoadMoreController.this.recyclerView.isLoadMoreEnabled()) {
                    if (loadMoreListener != null) {
                        // The flag is cleared before calling out, so a nested idle event cannot
                        // trigger a second load.
                        loadEnabled = false;
                        loadMoreListener.onLoadMore();
                        // start loading
                        for (final LoadMoreView loadingView : loadingViews) {
                            loadingView.startLoading();
                        }
                    }
                }
            }
        }
    };

    public LoadMoreController(PowerfulRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * A null view leaves the collected views and the listener registration unchanged.
     */
    public void attachFooterView(RecyclerView owner, View view) {
        if (view == null) {
            return;
        }

        if (loadingViews != null) {
            loadingViews.clear();
        }

        if (loadingViews == null) {
            loadingViews = new ArrayList<>();
        }

        // Collect the footer itself and its direct children that show loading state.
        if (view instanceof LoadMoreView) {
            loadingViews.add((LoadMoreView) view);
        }

        // Only direct children are searched; deeper LoadMoreViews are not collected.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (((ViewGroup) view).getChildAt(i) instanceof LoadMoreView) {
                    loadingViews.add((LoadMoreView) ((ViewGroup) view).getChildAt(i));
                }
            }
        }

        FullSpanHelper.getInstance().applyFullSpan(owner, view);
        // Removing first keeps repeated attaches from registering the same listener twice.
        owner.removeOnScrollListener(scrollListener);
        owner.addOnScrollListener(scrollListener);

        // Loading indicators start as soon as the footer is attached, not only when a load fires.
        for (final LoadMoreView loadingView : loadingViews) {
            loadingView.startLoading();
        }
    }

    /**
     * Re-arms loading for a new round, for example after a load finishes, before attaching the
     * footer again.
     */
    public void resetAndAttach(final RecyclerView owner, View view) {
        atBottom = false;
        loadEnabled = true;
        attachFooterView(owner, view);
    }

    /**
     * Acts only when the view is a RecyclerView; otherwise nothing happens.
     */
    public void attachWhenRecyclerView(View view, View footer) {
        if ((view instanceof RecyclerView)) {
            RecyclerView owner = (RecyclerView) view;
            detachFooter(owner, footer);
        }
    }

    /**
     * Passes the footer to the adapter's setFooter through FullSpanHelper.
     */
    public static void detachFooter(RecyclerView owner, View footer) {
        FullSpanHelper.getInstance().notifyFooterChanged(owner, footer);
    }
}
