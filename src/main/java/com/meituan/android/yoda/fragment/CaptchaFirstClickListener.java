/*
 * Turns a view click into a call to onFirstClick on the captcha dialog fragment held since
 * construction, passing the clicked view through unchanged.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class CaptchaFirstClickListener implements View.OnClickListener {
    private final CaptchaDialogFragment fragment;

    private CaptchaFirstClickListener(CaptchaDialogFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(CaptchaDialogFragment fragment) {
        return new CaptchaFirstClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.onFirstClick(v);
    }

}
