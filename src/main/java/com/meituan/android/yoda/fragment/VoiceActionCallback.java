/*
 * Adapts the no-argument ActionCallback interface to the voice fragment, so firing the action runs
 * onViewCreatedAction on the fragment given to create.
 */
package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.callbacks.ActionCallback;

final class VoiceActionCallback implements ActionCallback {
    private final VoiceFragment fragment;

    private VoiceActionCallback(VoiceFragment fragment) {
        this.fragment = fragment;
    }

    public static ActionCallback create(VoiceFragment fragment) {
        return new VoiceActionCallback(fragment);
    }

    @Override
    public void onAction() {
        fragment.onViewCreatedAction();
    }

}
