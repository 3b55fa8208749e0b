/*
 * Captures a view at creation and, when run, passes it to the voice fragment's afterViewCreated,
 * so the call and its view travel together as a Runnable.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class VoiceViewRunnable implements Runnable {
    private final VoiceFragment fragment;
    private final View view;

    private VoiceViewRunnable(VoiceFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    public static Runnable create(VoiceFragment fragment, View view) {
        return new VoiceViewRunnable(fragment, view);
    }

    @Override
    public void run() {
        fragment.afterViewCreated(view);
    }

}
