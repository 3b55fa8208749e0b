/*
 * Adapts the no-argument ActionCallback interface to the name fragment, so firing the action runs
 * onInitViewAction on the fragment given to create.
 */
package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.callbacks.ActionCallback;

final class CompleteNameActionCallback implements ActionCallback {
    private final CompleteNameFragment fragment;

    private CompleteNameActionCallback(CompleteNameFragment fragment) {
        this.fragment = fragment;
    }

    public static ActionCallback create(CompleteNameFragment fragment) {
        return new CompleteNameActionCallback(fragment);
    }

    @Override
    public void onAction() {
        fragment.onInitViewAction();
    }

}
