/*
 * Adapts the no-argument ActionCallback interface to the SMS fragment, so firing the action runs
 * resetCountDown on the fragment given to create.
 */
package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.callbacks.ActionCallback;

final class SmsResetCallback implements ActionCallback {
    private final SmsFragment fragment;

    private SmsResetCallback(SmsFragment fragment) {
        this.fragment = fragment;
    }

    public static ActionCallback create(SmsFragment fragment) {
        return new SmsResetCallback(fragment);
    }

    @Override
    public void onAction() {
        fragment.resetCountDown();
    }

}
