/*
 * Adapts StatusWatcher to the name fragment, casting each reported value to String and handing it
 * to onInputText.
 */
package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.callbacks.StatusWatcher;

final class CompleteNameTextCallback implements StatusWatcher {
    private final CompleteNameFragment fragment;

    private CompleteNameTextCallback(CompleteNameFragment fragment) {
        this.fragment = fragment;
    }

    public static StatusWatcher create(CompleteNameFragment fragment) {
        return new CompleteNameTextCallback(fragment);
    }

    @Override
    public void onValue(Object boo) {
        // A value that is not a String throws ClassCastException here.
        fragment.onInputText((String) boo);
    }

}
