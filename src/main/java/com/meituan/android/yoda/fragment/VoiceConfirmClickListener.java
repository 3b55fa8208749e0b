/*
 * Turns a view click into a call to onConfirmDialogFirstClick on the voice fragment given to
 * create, passing the clicked view through unchanged.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class VoiceConfirmClickListener implements View.OnClickListener {
    private final VoiceFragment fragment;

    private VoiceConfirmClickListener(VoiceFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(VoiceFragment fragment) {
        return new VoiceConfirmClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.onConfirmDialogFirstClick(v);
    }

}
