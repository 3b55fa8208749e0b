/*
 * Turns a view click into a call to onCannotGetCodeClick on the SMS fragment given to create,
 * passing the clicked view through unchanged.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class SmsCannotGetCodeClickListener implements View.OnClickListener {
    private final SmsFragment fragment;

    private SmsCannotGetCodeClickListener(SmsFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(SmsFragment fragment) {
        return new SmsCannotGetCodeClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.onCannotGetCodeClick(v);
    }

}
