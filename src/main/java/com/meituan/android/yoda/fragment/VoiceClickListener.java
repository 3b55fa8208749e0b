/*
 * Turns a view click into a call to handleClick on the voice fragment given to create, passing the
 * clicked view through unchanged.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class VoiceClickListener implements View.OnClickListener {
    private final VoiceFragment fragment;

    private VoiceClickListener(VoiceFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(VoiceFragment fragment) {
        return new VoiceClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.handleClick(v);
    }

}
