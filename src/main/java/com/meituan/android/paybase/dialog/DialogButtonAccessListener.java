/*
 * Turns a view click into DialogListeners.onSecondaryButtonClick, passing the dismiss listener
 * fixed at creation together with the clicked view.
 */
package com.meituan.android.paybase.dialog;

final class DialogButtonAccessListener implements android.view.View.OnClickListener {
    private final DialogListeners dialog;
    private final DialogListeners.DialogDismissListener listener;

    private DialogButtonAccessListener(final DialogListeners dialog, final DialogListeners.DialogDismissListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    /**
     * Factory over the private constructor. Callers see only the OnClickListener type, and both
     * arguments are kept as given for every later click.
     */
    public static android.view.View.OnClickListener create(final DialogListeners dialog, final DialogListeners.DialogDismissListener listener) {
        return new DialogButtonAccessListener(dialog, listener);
    }

    @Override
    public void onClick(final android.view.View view) {
        dialog.onSecondaryButtonClick(listener, view);
    }
}
