/*
 * Captures a handler, an item list and a card view at creation and, when run, passes all three to
 * the static ConfirmListHandler.handleItems.
 */
package com.meituan.android.yoda.fragment;

import android.support.v7.widget.CardView;

import java.util.ArrayList;

final class ConfirmListDelayedRunnable implements Runnable {
    private final ConfirmListFragment.ConfirmListHandler handler;
    private final ArrayList items;
    private final CardView cardView;

    private ConfirmListDelayedRunnable(ConfirmListFragment.ConfirmListHandler handler, ArrayList items, CardView cardView) {
        this.handler = handler;
        this.items = items;
        this.cardView = cardView;
    }

    public static Runnable create(ConfirmListFragment.ConfirmListHandler handler, ArrayList items, CardView cardView) {
        return new ConfirmListDelayedRunnable(handler, items, cardView);
    }

    @Override
    public void run() {
        // The list passed is the same reference given to create, so changes made to it before this
        // runs are seen by handleItems.
        ConfirmListFragment.ConfirmListHandler.handleItems(handler, items, cardView);
    }

}
