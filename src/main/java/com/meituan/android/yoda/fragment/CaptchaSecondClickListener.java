/*
 * Turns a view click into a call to onSecondClick on the captcha dialog fragment held since
 * construction, passing the clicked view through unchanged.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class CaptchaSecondClickListener implements View.OnClickListener {
    private final CaptchaDialogFragment fragment;

    private CaptchaSecondClickListener(CaptchaDialogFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(CaptchaDialogFragment fragment) {
        return new CaptchaSecondClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.onSecondClick(v);
    }

}
