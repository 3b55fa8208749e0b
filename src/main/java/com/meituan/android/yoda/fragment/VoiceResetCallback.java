/*
 * Adapts the no-argument ActionCallback interface to the voice fragment, so firing the action runs
 * resetCountDown on the fragment given to create.
 */
package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.callbacks.ActionCallback;

final class VoiceResetCallback implements ActionCallback {
    private final VoiceFragment fragment;

    private VoiceResetCallback(VoiceFragment fragment) {
        this.fragment = fragment;
    }

    public static ActionCallback create(VoiceFragment fragment) {
        return new VoiceResetCallback(fragment);
    }

    @Override
    public void onAction() {
        fragment.resetCountDown();
    }

}
