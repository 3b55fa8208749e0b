/*
 * Adapts StatusWatcher to the name fragment, casting each reported value to Boolean and handing it
 * to onInputCheck.
 */
package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.callbacks.StatusWatcher;

final class CompleteNameCheckCallback implements StatusWatcher {
    private final CompleteNameFragment fragment;

    private CompleteNameCheckCallback(CompleteNameFragment fragment) {
        this.fragment = fragment;
    }

    public static StatusWatcher create(CompleteNameFragment fragment) {
        return new CompleteNameCheckCallback(fragment);
    }

    @Override
    public void onValue(Object boo) {
        // A value that is not a Boolean throws ClassCastException here.
        fragment.onInputCheck((Boolean) boo);
    }

}
