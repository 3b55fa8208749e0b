/*
 * Colours an AlertDialog's positive and negative buttons with the theme's text colour from
 * ResourceConfig.
 */
package com.meituan.android.yoda.helper.dialog;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import com.meituan.android.yoda.config.ui.ResourceConfig;

/**
 * Gives a shown dialog's buttons the verification screens' text colour.
 */
public class DialogHelper {
    public static void applyStyle(AlertDialog dialog) {
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            // getButton gives null until the dialog has been shown, so such buttons are skipped.
            Button button = dialog.getButton(which);
            if (button != null) {
                button.setTextColor(ResourceConfig.getTheme().getTextColor());
            }
        }
    }
}
