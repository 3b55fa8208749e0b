/*
 * Builds a plain waiting dialog in code: a vertical, centered column holding the given drawable
 * above the given text, inside a padded layout.
 */
package com.meituan.android.paybase.dialog.progressdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A small waiting dialog: an icon over a line of text.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int iconRes, String text) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        // 24 dp turned into pixels and truncated: at density 1.5 this is 36 pixels on every side.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconRes);
        content.addView(icon);
        TextView message = new TextView(context);
        message.setText(text);
        content.addView(message);
        setContentView(content);
    }
}
