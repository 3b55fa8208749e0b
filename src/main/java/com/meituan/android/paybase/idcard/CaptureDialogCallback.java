/*
 * Routes a dialog's dismiss event to the capture activity's onExitDialogClick, handing over the
 * dismissed dialog.
 */
package com.meituan.android.paybase.idcard;

import android.app.Dialog;

import com.meituan.android.paybase.dialog.DialogListeners;

final class CaptureDialogCallback implements DialogListeners.DialogDismissListener {
    /**
     * Held strongly, so the activity stays reachable for as long as the dialog keeps this
     * listener.
     */
    private final IdCardCaptureActivity activity;

    private CaptureDialogCallback(IdCardCaptureActivity activity) {
        this.activity = activity;
    }

    public static DialogListeners.DialogDismissListener create(IdCardCaptureActivity activity) {
        return new CaptureDialogCallback(activity);
    }

    @Override
    public void onDismiss(Dialog dialog) {
        activity.onExitDialogClick(dialog);
    }
}
