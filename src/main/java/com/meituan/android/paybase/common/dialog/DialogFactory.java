/*
 * Assembles the payment library's message dialog step by step: Builder keeps the message, an
 * optional code tag, up to two buttons with their colors and listeners, and the cancel flags, and
 * build() turns them into a DialogListeners. Each build() call makes a new dialog from the
 * settings held at that moment.
 */
package com.meituan.android.paybase.common.dialog;

import android.content.Context;

import com.meituan.android.paybase.dialog.DialogListeners;

/**
 * Builds the payment library's message dialogs.
 */
public class DialogFactory {

    public static class Builder {
        private final Context context;
        private String message;
        private String codeTag;
        private String leftText;
        private String rightText;
        private DialogListeners.DialogDismissListener leftListener;
        private DialogListeners.DialogDismissListener rightListener;
        /**
         * Zero, the default, leaves the button's own text color, since addButton only sets a color
         * that is not 0.
         */
        private int leftColor;
        private int rightColor;
        /**
         * Both true unless changed, so by default the back key or a touch outside closes the
         * dialog.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /** A code shown after the message, such as "(118013)". */
        public Builder setCodeTag(String codeTag) {
            this.codeTag = codeTag;
            return this;
        }

        public Builder setLeftButton(String text, DialogListeners.DialogDismissListener listener) {
            this.leftText = text;
            this.leftListener = listener;
            return this;
        }

        public Builder setRightButton(String text, DialogListeners.DialogDismissListener listener) {
            this.rightText = text;
            this.rightListener = listener;
            return this;
        }

        public Builder setLeftButtonColor(int color) {
            this.leftColor = color;
            return this;
        }

        public Builder setRightButtonColor(int color) {
            this.rightColor = color;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /** The dialog, with a button for each text given. */
        public DialogListeners build() {
            // The tag is joined with no space: message "Pay failed" and tag "(118013)" show "Pay
            // failed(118013)".
            DialogListeners dialog = new DialogListeners(context, codeTag == null ? message : message + codeTag);
            // The left button is added first, so it sits left of the right one; with no listener
            // either button only closes the dialog.
            if (leftText != null) {
                dialog.addButton(leftText, leftColor, false, leftListener);
            }
            if (rightText != null) {
                dialog.addButton(rightText, rightColor, true, rightListener);
            }
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }
    }
}
