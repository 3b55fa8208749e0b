/*
 * Adapts StatusWatcher to the phone fragment, casting each reported value to Boolean and passing
 * it to updateNextButton.
 */
package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.callbacks.StatusWatcher;

final class CompletePhoneCheckCallback implements StatusWatcher {
    private final CompletePhoneFragment fragment;

    private CompletePhoneCheckCallback(CompletePhoneFragment fragment) {
        this.fragment = fragment;
    }

    public static StatusWatcher create(CompletePhoneFragment fragment) {
        return new CompletePhoneCheckCallback(fragment);
    }

    @Override
    public void onValue(Object boo) {
        // A value that is not a Boolean throws ClassCastException here.
        fragment.updateNextButton((Boolean) boo);
    }

}
