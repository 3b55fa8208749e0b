/*
 * Turns a view click into a call to onFirstClick on the birthday fragment given to create, passing
 * the clicked view on unchanged.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class CompleteBirthdayFirstClickListener implements View.OnClickListener {
    private final CompleteBirthdayFragment fragment;

    private CompleteBirthdayFirstClickListener(CompleteBirthdayFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(CompleteBirthdayFragment fragment) {
        return new CompleteBirthdayFirstClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.onFirstClick(v);
    }

}
