package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.callbacks.ActionCallback;

/**
 * Routes the action to onInitViewAction, not to onViewCreatedAction as the verification fragments'
 * callbacks do.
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
        fragment.onInitViewAction();
    }

}
