/*
 * Adapts StatusWatcher to the voice fragment, casting each reported value to String for
 * onCountDownValue.
 */
package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.callbacks.StatusWatcher;

final class VoiceResultCallback implements StatusWatcher {
    private final VoiceFragment fragment;

    private VoiceResultCallback(VoiceFragment fragment) {
        this.fragment = fragment;
    }

    public static StatusWatcher create(VoiceFragment fragment) {
        return new VoiceResultCallback(fragment);
    }

    @Override
    public void onValue(Object boo) {
        // Any value that is not a String throws ClassCastException here.
        fragment.onCountDownValue((String) boo);
    }

}
