/*
 * Adapts a dialog dismiss callback to a confirm-page fragment: create wraps the fragment, and each
 * onDismiss passes the dismissed dialog to that fragment's onPasswordExceptionDismiss.
 */
package com.meituan.android.paybase.password.verifypassword;

import android.app.Dialog;

import com.meituan.android.paybase.dialog.DialogListeners;

final class ConfirmPageDismissListener implements DialogListeners.DialogDismissListener {

    private final PasswordConfirmPageFragment fragment;

    /**
     * Private, so instances come only from create.
     */
    private ConfirmPageDismissListener(PasswordConfirmPageFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogListeners.DialogDismissListener create(PasswordConfirmPageFragment fragment) {
        return new ConfirmPageDismissListener(fragment);
    }

    @Override
    public void onDismiss(Dialog dialog) {
        fragment.onPasswordExceptionDismiss(dialog);
    }
}
