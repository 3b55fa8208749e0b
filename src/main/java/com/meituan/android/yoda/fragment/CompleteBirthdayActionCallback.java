/*
 * Adapts the no-argument ActionCallback interface to the birthday fragment, so firing the action
 * runs onViewCreatedAction on the fragment given to create.
 */
package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.callbacks.ActionCallback;

final class CompleteBirthdayActionCallback implements ActionCallback {
    private final CompleteBirthdayFragment fragment;

    private CompleteBirthdayActionCallback(CompleteBirthdayFragment fragment) {
        this.fragment = fragment;
    }

    public static ActionCallback create(CompleteBirthdayFragment fragment) {
        return new CompleteBirthdayActionCallback(fragment);
    }

    @Override
    public void onAction() {
        fragment.onViewCreatedAction();
    }

}
