package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.callbacks.ActionCallback;

/**
 * Routes the action to clickNext, the phone screen's answer to a finished input.
 */
final class CompletePhoneActionCallback implements ActionCallback {
    private final CompletePhoneFragment fragment;

    private CompletePhoneActionCallback(CompletePhoneFragment fragment) {
        this.fragment = fragment;
    }

    public static ActionCallback create(CompletePhoneFragment fragment) {
        return new CompletePhoneActionCallback(fragment);
    }

    @Override
    public void onAction() {
        fragment.clickNext();
    }

}
