/*
 * Turns a view click into a call to onConfirmDialogSecondClick on the voice fragment given to
 * create, passing the clicked view through unchanged.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class VoiceConfirmDialogClickListener implements View.OnClickListener {
    private final VoiceFragment fragment;

    private VoiceConfirmDialogClickListener(VoiceFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(VoiceFragment fragment) {
        return new VoiceConfirmDialogClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.onConfirmDialogSecondClick(v);
    }

}
