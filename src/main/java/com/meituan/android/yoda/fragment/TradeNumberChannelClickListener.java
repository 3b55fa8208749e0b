/*
 * Binds a channel string to the trade number fragment and, on each click, calls
 * onTradeChannelClick with that channel first and the clicked view second.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class TradeNumberChannelClickListener implements View.OnClickListener {
    private final TradeNumberFragment fragment;
    private final String channel;

    private TradeNumberChannelClickListener(TradeNumberFragment fragment, String channel) {
        this.fragment = fragment;
        this.channel = channel;
    }

    public static View.OnClickListener create(TradeNumberFragment fragment, String channel) {
        return new TradeNumberChannelClickListener(fragment, channel);
    }

    @Override
    public void onClick(View v) {
        // The channel is fixed at creation, so every click on this listener reports the same one.
        fragment.onTradeChannelClick(channel, v);
    }

}
