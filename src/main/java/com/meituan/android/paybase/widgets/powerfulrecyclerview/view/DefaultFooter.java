/*
 * Footer view for loading more: it inflates a layout holding a spinner and, as a LoadMoreView,
 * starts that spinner whenever startLoading is called, for example by LoadMoreController.
 */
package com.meituan.android.paybase.widgets.powerfulrecyclerview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.meituan.android.paybase.R;
import com.meituan.android.paybase.widgets.CommonSpinLoadingView;
import com.meituan.android.paybase.widgets.powerfulrecyclerview.b.LoadMoreView;

/**
 * this is the default footer view for loading more when scroll to bottom.
 */
public class DefaultFooter extends FrameLayout implements LoadMoreView {
    private CommonSpinLoadingView loadingView;

    public DefaultFooter(final Context context) {
        this(context, null);
    }

    public DefaultFooter(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors chain here, so the layout is inflated exactly once whichever one is used.
     */
    public DefaultFooter(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.paybase__pull_to_refresh_default_footer, this);
        // The layout must contain a CommonSpinLoadingView with this id; otherwise the cast fails
        // or startLoading hits a null view.
        loadingView = (CommonSpinLoadingView) findViewById(R.id.refreshing_icon);
    }

    @Override
    public void startLoading() {
        loadingView.startLoading();
    }
}
