/*
 * Turns a view click into a call to onThirdClick on the captcha dialog fragment held since
 * construction, passing the clicked view through unchanged.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class CaptchaThirdClickListener implements View.OnClickListener {
    private final CaptchaDialogFragment fragment;

    private CaptchaThirdClickListener(CaptchaDialogFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(CaptchaDialogFragment fragment) {
        return new CaptchaThirdClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.onThirdClick(v);
    }

}
