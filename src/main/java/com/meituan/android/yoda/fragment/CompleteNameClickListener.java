/*
 * Turns a view click into a call to onInitViewClick on the name fragment given to create, passing
 * the clicked view through unchanged.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class CompleteNameClickListener implements View.OnClickListener {
    private final CompleteNameFragment fragment;

    private CompleteNameClickListener(CompleteNameFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(CompleteNameFragment fragment) {
        return new CompleteNameClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.onInitViewClick(v);
    }

}
