package com.meituan.android.paybase.password;

import android.app.Activity;

import com.meituan.android.paybase.dialog.ErrorDialog;
import com.meituan.android.paybase.net.ApiException;

/**
 * Tells the user why a verification request failed: the server's message for its own errors, a
 * network message for the rest.
 */
public final class PasswordErrorChecker {
    private PasswordErrorChecker() {
    }

    /** A refused password: the server's password errors are its 118xxx codes. */
    public static boolean isPasswordError(Exception e) {
        return e instanceof ApiException && ((ApiException) e).getCode() / 1000 == 118;
    }

    public static void handleError(Activity activity, Exception e) {
        if (activity.isFinishing()) {
            return;
        }
        String message = e instanceof ApiException ? e.getMessage() : null;
        ErrorDialog.show(activity, message == null || message.isEmpty() ? "网络异常，请稍后再试" : message);
    }
}
