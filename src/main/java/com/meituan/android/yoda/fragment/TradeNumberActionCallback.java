/*
 * Adapts the no-argument ActionCallback interface to the trade number fragment, so firing the
 * action runs onViewCreatedAction on the fragment given to create.
 */
package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.callbacks.ActionCallback;

final class TradeNumberActionCallback implements ActionCallback {
    private final TradeNumberFragment fragment;

    private TradeNumberActionCallback(TradeNumberFragment fragment) {
        this.fragment = fragment;
    }

    public static ActionCallback create(TradeNumberFragment fragment) {
        return new TradeNumberActionCallback(fragment);
    }

    @Override
    public void onAction() {
        fragment.onViewCreatedAction();
    }

}
