package com.meituan.android.yoda.helper.input;

import android.widget.EditText;

/**
 * Keeps a code field to digits: anything else typed or pasted is dropped.
 */
public class InputHelper {
    public static void handleInput(EditText input, String text) {
        String digits = text.replaceAll("\\D", "");
        if (!digits.equals(text)) {
            input.setText(digits);
            input.setSelection(digits.length());
        }
    }
}
