/*
 * Wraps an AlertDialog.Builder behind chainable setters. Each setter forwards to the builder and
 * returns this, and create() builds the dialog from whatever was set.
 */
package com.meituan.android.yoda.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * An alert dialog of a title, a list of items and a cancel button.
 */
public class DialogBuilder {
    private final AlertDialog.Builder builder;

    private DialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public static DialogBuilder with(Context context) {
        // A new builder is made on each call, so nothing carries over between dialogs.
        return new DialogBuilder(context);
    }

    public DialogBuilder setItems(String[] items, DialogInterface.OnClickListener listener) {
        builder.setItems(items, listener);
        return this;
    }

    public DialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    /** The listener hears the button that was tapped. */
    public DialogBuilder setNegativeButton(String text, final View.OnClickListener listener) {
        // Adapts the dialog's click callback to a View listener so that callers can work with the
        // tapped button itself.
        builder.setNegativeButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // `which` is the negative-button id, so getButton returns that button's view.
                // AlertDialog dismisses the dialog after this listener returns.
                listener.onClick(((AlertDialog) dialog).getButton(which));
            }
        });
        return this;
    }

    public AlertDialog create() {
        return builder.create();
    }
}
