/*
 * Forwards each click on its view to the dialog's onDismissClick, with only the view and no
 * dismiss listener.
 */
package com.meituan.android.paybase.dialog;

final class DialogDismissClickListener implements android.view.View.OnClickListener {
    private final DialogListeners dialog;

    private DialogDismissClickListener(final DialogListeners dialog) {
        this.dialog = dialog;
    }

    public static android.view.View.OnClickListener create(final DialogListeners dialog) {
        return new DialogDismissClickListener(dialog);
    }

    @Override
    public void onClick(final android.view.View view) {
        dialog.onDismissClick(view);
    }
}
