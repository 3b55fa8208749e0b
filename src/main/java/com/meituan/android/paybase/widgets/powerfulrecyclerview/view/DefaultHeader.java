/*
 * Pull-to-refresh header with a text prompt and a spinner that it switches through the
 * PullRefreshHeader callbacks. Pull and release hints stop the spinner and set the prompt text.
 * Refreshing starts the spinner and hides the text. Pull scaling shows the text again and fades it
 * in with the pull. Both child views come from the inflated layout.
 */
package com.meituan.android.paybase.widgets.powerfulrecyclerview.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meituan.android.paybase.R;
import com.meituan.android.paybase.widgets.CommonSpinLoadingView;
import com.meituan.android.paybase.widgets.powerfulrecyclerview.b.PullRefreshHeader;

/**
 * this is default header view.
 */
public class DefaultHeader extends RelativeLayout implements PullRefreshHeader {
    private TextView titleView;
    private CommonSpinLoadingView loadingView;

    public DefaultHeader(final Context context) {
        this(context, null);
    }

    public DefaultHeader(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultHeader(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The layout must provide both ids with these view types, since every callback uses them.
     */
    private void initView() {
        inflate(getContext(), R.layout.paybase__pull_to_refresh_default_header, this);
        loadingView = (CommonSpinLoadingView) findViewById(R.id.refreshing_icon);
        titleView = (TextView) findViewById(R.id.text);
    }

    @Override
    public void showPullHint() {
        loadingView.stopLoading();
        titleView.setText(getContext().getString(R.string.paybase__pull_to_refresh));
    }

    @Override
    public void showReleaseHint() {
        loadingView.stopLoading();
        titleView.setText(getContext().getString(R.string.paybase__release_to_refresh));
    }

    /**
     * INVISIBLE keeps the text's space in the layout; the hint methods do not restore visibility,
     * and only onPullScale does.
     */
    @Override
    public void showRefreshing() {
        loadingView.startRefreshing();
        titleView.setVisibility(INVISIBLE);
    }

    /**
     * Only stops the spinner; the prompt text and alpha are left as they are.
     */
    @Override
    public void onPullMove(final float ratio, final float deltaRatio) {
        loadingView.stopLoading();
    }

    @Override
    public void onPullScale(final float ratio, final float deltaRatio) {
        titleView.setVisibility(VISIBLE);
        loadingView.stopLoading();
        // Example: deltaRatio 0.05 gives alpha 0.5; 0.1 or more is clamped to fully opaque.
        float alphaFactor = deltaRatio * 10.0F;
        if (alphaFactor > 1) {
            alphaFactor = 1;
        }
        ViewCompat.setAlpha(titleView, alphaFactor);
    }

}
