/*
 * Turns a view click into a call to handleClick on the SMS fragment given to create, passing the
 * clicked view through unchanged.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class SmsClickListener implements View.OnClickListener {
    private final SmsFragment fragment;

    private SmsClickListener(SmsFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(SmsFragment fragment) {
        return new SmsClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.handleClick(v);
    }

}
