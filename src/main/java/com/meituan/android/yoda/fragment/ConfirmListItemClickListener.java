/*
 * Binds a card view and an item list to a ConfirmListHandler and, on each click, calls its
 * onCardClick with those two plus the clicked view.
 */
package com.meituan.android.yoda.fragment;

import android.support.v7.widget.CardView;
import android.view.View;

import java.util.ArrayList;

final class ConfirmListItemClickListener implements View.OnClickListener {
    private final ConfirmListFragment.ConfirmListHandler handler;
    private final CardView cardView;
    private final ArrayList items;

    private ConfirmListItemClickListener(ConfirmListFragment.ConfirmListHandler handler, CardView cardView, ArrayList items) {
        this.handler = handler;
        this.cardView = cardView;
        this.items = items;
    }

    public static View.OnClickListener create(ConfirmListFragment.ConfirmListHandler handler, CardView cardView, ArrayList items) {
        return new ConfirmListItemClickListener(handler, cardView, items);
    }

    @Override
    public void onClick(View v) {
        // Card view and items go in the order create received them, with the clicked view appended
        // last; the same list reference is used on every click.
        handler.onCardClick(cardView, items, v);
    }

}
