/*
 * Turns a view click into DialogListeners.onButtonClick, passing the dismiss listener fixed at
 * creation together with the clicked view.
 */
package com.meituan.android.paybase.dialog;

final class DialogButtonClickListener implements android.view.View.OnClickListener {
    private final DialogListeners dialog;
    private final DialogListeners.DialogDismissListener listener;

    private DialogButtonClickListener(final DialogListeners dialog, final DialogListeners.DialogDismissListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    /**
     * The constructor is private, so this is the only way to build one. Each call returns a new
     * instance.
     */
    public static android.view.View.OnClickListener create(final DialogListeners dialog, final DialogListeners.DialogDismissListener listener) {
        return new DialogButtonClickListener(dialog, listener);
    }

    @Override
    public void onClick(final android.view.View view) {
        dialog.onButtonClick(listener, view);
    }
}
