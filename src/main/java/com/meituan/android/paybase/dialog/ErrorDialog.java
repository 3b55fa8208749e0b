package com.meituan.android.paybase.dialog;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Tells the user of an error in a dialog with one button that closes it.
 */
public class ErrorDialog {

    public static void show(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
