/*
 * Adapts StatusWatcher to the phone fragment, casting each reported value to String and handing it
 * to onInputText.
 */
package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.callbacks.StatusWatcher;

final class CompletePhoneTextCallback implements StatusWatcher {
    private final CompletePhoneFragment fragment;

    private CompletePhoneTextCallback(CompletePhoneFragment fragment) {
        this.fragment = fragment;
    }

    public static StatusWatcher create(CompletePhoneFragment fragment) {
        return new CompletePhoneTextCallback(fragment);
    }

    @Override
    public void onValue(Object boo) {
        // A value that is not a String throws ClassCastException here.
        fragment.onInputText((String) boo);
    }

}
