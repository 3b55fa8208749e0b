/*
 * Turns a view click into a call to onSecondClick on the birthday fragment given to create,
 * passing the clicked view on unchanged.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class CompleteBirthdaySecondClickListener implements View.OnClickListener {
    private final CompleteBirthdayFragment fragment;

    private CompleteBirthdaySecondClickListener(CompleteBirthdayFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(CompleteBirthdayFragment fragment) {
        return new CompleteBirthdaySecondClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.onSecondClick(v);
    }

}
