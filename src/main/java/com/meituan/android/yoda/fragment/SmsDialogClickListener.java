/*
 * Turns a dialog click into a call to onCannotGetCodeDialogClick on the SMS fragment, passing both
 * the dialog and the which value that identifies the pressed button or item.
 */
package com.meituan.android.yoda.fragment;

import android.content.DialogInterface;

final class SmsDialogClickListener implements DialogInterface.OnClickListener {
    private final SmsFragment fragment;

    private SmsDialogClickListener(SmsFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogInterface.OnClickListener create(SmsFragment fragment) {
        return new SmsDialogClickListener(fragment);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.onCannotGetCodeDialogClick(dialog, which);
    }

}
