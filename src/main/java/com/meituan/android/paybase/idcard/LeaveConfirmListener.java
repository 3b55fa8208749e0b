package com.meituan.android.paybase.idcard;

import android.app.Dialog;

import com.meituan.android.paybase.dialog.DialogListeners;

/**
 * Routes the confirmed leave of the hand-held photo page to the page, passing on the dialog.
 */
final class LeaveConfirmListener implements DialogListeners.DialogDismissListener {
    private final PeopleOcrDemoActivity activity;

    private LeaveConfirmListener(PeopleOcrDemoActivity activity) {
        this.activity = activity;
    }

    public static DialogListeners.DialogDismissListener create(PeopleOcrDemoActivity activity) {
        return new LeaveConfirmListener(activity);
    }

    @Override
    public void onDismiss(Dialog dialog) {
        activity.dismissAndOpenResult(dialog);
    }
}
