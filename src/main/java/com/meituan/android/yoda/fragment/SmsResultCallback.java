/*
 * Adapts StatusWatcher to the SMS fragment, casting each reported value to String for
 * onCountDownValue.
 */
package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.callbacks.StatusWatcher;

final class SmsResultCallback implements StatusWatcher {
    private final SmsFragment fragment;

    private SmsResultCallback(SmsFragment fragment) {
        this.fragment = fragment;
    }

    public static StatusWatcher create(SmsFragment fragment) {
        return new SmsResultCallback(fragment);
    }

    @Override
    public void onValue(Object boo) {
        // Any value that is not a String throws ClassCastException here.
        fragment.onCountDownValue((String) boo);
    }

}
