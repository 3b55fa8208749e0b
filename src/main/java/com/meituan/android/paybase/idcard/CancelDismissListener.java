/*
 * Reports a cancelled dialog through the demo activity's static reportPickerCancel, using one
 * shared instance.
 */
package com.meituan.android.paybase.idcard;

import android.content.DialogInterface;

final class CancelDismissListener implements DialogInterface.OnCancelListener {
    /**
     * Holds no state, so every caller can share this single listener.
     */
    private static final CancelDismissListener INSTANCE = new CancelDismissListener();

    private CancelDismissListener() {}

    public static DialogInterface.OnCancelListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        IdCardOcrDemoActivity.reportPickerCancel(dialogInterface);
    }
}
