package com.meituan.android.paybase.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The payment library's message dialog: a message over a left and a right button. A button closes
 * the dialog and then hands it to its listener; one without a listener only closes it.
 */
public class DialogListeners extends Dialog {

    /** Told which dialog a button closed. */
    public interface DialogDismissListener {
        void onDismiss(Dialog dialog);
    }

    private final LinearLayout buttons;

    public DialogListeners(Context context, String message) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        TextView text = new TextView(context);
        text.setText(message);
        content.addView(text);
        buttons = new LinearLayout(context);
        content.addView(buttons);
        setContentView(content);
    }

    /** Adds a button: the left one takes the secondary action, the right one the primary. */
    public Button addButton(String label, int color, boolean primary, DialogDismissListener listener) {
        Button button = new Button(getContext());
        button.setText(label);
        if (color != 0) {
            button.setTextColor(color);
        }
        if (listener == null) {
            button.setOnClickListener(DialogDismissClickListener.create(this));
        } else if (primary) {
            button.setOnClickListener(DialogButtonClickListener.create(this, listener));
        } else {
            button.setOnClickListener(DialogButtonAccessListener.create(this, listener));
        }
        buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void onButtonClick(DialogDismissListener listener, View view) {
        dismiss();
        listener.onDismiss(this);
    }

    public void onSecondaryButtonClick(DialogDismissListener listener, View view) {
        onButtonClick(listener, view);
    }

    public void onDismissClick(View view) {
        dismiss();
    }
}
