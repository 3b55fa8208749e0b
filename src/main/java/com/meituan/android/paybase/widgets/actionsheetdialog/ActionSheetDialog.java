/*
 * The Builder gathers items and two listeners, and create() lays out one button per item in list
 * order plus a cancel button in a dialog placed at the bottom of its window. An item button
 * dismisses the dialog and then reports the item's position; cancel goes through Dialog.cancel so
 * the cancel listener runs.
 */
package com.meituan.android.paybase.widgets.actionsheetdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet of choices at the bottom of the screen, with a cancel button under them. A choice closes
 * the sheet and goes to the item listener; cancel, back or a touch outside goes to the cancel
 * listener.
 */
public class ActionSheetDialog extends Dialog {

    public interface OnItemClickListener {
        void onItemClick(int position, ActionItem item);
    }

    ActionSheetDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        /**
         * Starts empty, so a sheet built without setItems shows only the cancel button.
         */
        private List<ActionItem> items = new ArrayList<>();
        /**
         * Read at click time, so setting it on the builder after create() still reaches the shown
         * sheet, unlike the cancel listener, which create() fixes.
         */
        private OnItemClickListener itemClickListener;
        private DialogInterface.OnCancelListener cancelListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setItems(List<ActionItem> items) {
            this.items = items;
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener listener) {
            this.itemClickListener = listener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public ActionSheetDialog create() {
            final ActionSheetDialog dialog = new ActionSheetDialog(context);
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < items.size(); i++) {
                final int position = i;
                Button button = new Button(context);
                button.setText(items.get(i).getTitle());
                button.setOnClickListener(view -> {
                    // dismiss does not call the cancel listener, so choosing an item reports only
                    // to the item listener.
                    dialog.dismiss();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, items.get(position));
                    }
                });
                content.addView(button);
            }
            Button cancel = new Button(context);
            cancel.setText(android.R.string.cancel);
            // cancel, unlike dismiss, calls the cancel listener, the same path a back press takes.
            cancel.setOnClickListener(view -> dialog.cancel());
            content.addView(cancel);
            dialog.setContentView(content);
            dialog.setOnCancelListener(cancelListener);
            // The window can be null, so gravity is set only when one exists.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setGravity(Gravity.BOTTOM);
            }
            return dialog;
        }
    }
}
