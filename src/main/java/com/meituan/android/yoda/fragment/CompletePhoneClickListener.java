package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Forwards clicks with their view to onNextClick. The fragment reference is final and set
 * once.
 */
final class CompletePhoneClickListener implements View.OnClickListener {
    private final CompletePhoneFragment fragment;

    private CompletePhoneClickListener(CompletePhoneFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(CompletePhoneFragment fragment) {
        return new CompletePhoneClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.onNextClick(v);
    }

}
