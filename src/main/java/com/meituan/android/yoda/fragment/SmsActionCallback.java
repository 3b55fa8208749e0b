/*
 * Adapts the no-argument ActionCallback interface to the SMS fragment, so firing the action runs
 * onViewCreatedAction on the fragment given to create.
 */
package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.callbacks.ActionCallback;

final class SmsActionCallback implements ActionCallback {
    private final SmsFragment fragment;

    private SmsActionCallback(SmsFragment fragment) {
        this.fragment = fragment;
    }

    public static ActionCallback create(SmsFragment fragment) {
        return new SmsActionCallback(fragment);
    }

    @Override
    public void onAction() {
        fragment.onViewCreatedAction();
    }

}
