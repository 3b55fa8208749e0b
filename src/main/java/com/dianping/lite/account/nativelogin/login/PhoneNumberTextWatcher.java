/*
 * Reformats an EditText's phone number with spaces as the user types and keeps the cursor on the
 * same digit. beforeTextChanged records the cursor as a count of dialable characters before it;
 * onTextChanged shifts that count by the change in digit length, reformats with the listener's
 * groups, writes the text back and restores the cursor. The watcher's own setText runs
 * onTextChanged again, and the selfChange flag makes that nested call return once.
 */
package com.dianping.lite.account.nativelogin.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.dianping.codelog.CodeLog;

import java.lang.ref.WeakReference;

public class PhoneNumberTextWatcher implements TextWatcher {
    /**
     * Set before the watcher's own setText, so the nested onTextChanged only clears it and
     * returns.
     */
    private boolean selfChange;
    /**
     * Cursor measured in dialable characters, not raw text positions.
     */
    private int cursorPosition;
    private GroupsListener listener;
    private String lastText;
    private String formattedText;
    /**
     * The view is held weakly; getEditText returns null once the view has been collected.
     */
    private WeakReference<EditText> editTextRef;

    public PhoneNumberTextWatcher(EditText editText) {
        this.selfChange = false;
        this.lastText = "";
        this.formattedText = "";
        this.cursorPosition = 0;
        this.editTextRef = new WeakReference<>(editText);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Turns the raw selection into a digit count using the last formatted text; e.g. in "138
        // 0013" with the cursor at 5 the prefix "138 0" counts 4 digits. A selection past the
        // formatted text stays a raw position.
        cursorPosition = getEditText().getSelectionEnd();
        if (cursorPosition <= this.formattedText.length())
            cursorPosition = PhoneNumberFormatter.normalize(formattedText.substring(0, cursorPosition)).length();
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        if (this.selfChange) {
            this.selfChange = false;
        } else {
            this.selfChange = true;
            String oldValue = PhoneNumberFormatter.normalize(this.lastText.toString());
            String newValue = PhoneNumberFormatter.normalize(text.toString());
            // Example: typing one digit gives deltaLen 1, while deleting only a space gives 0.
            int deltaLen = newValue.length() - oldValue.length();
            this.cursorPosition += deltaLen;
            int newCursorPosition = this.cursorPosition;

            int[] groups;
            if (this.listener != null) {
                groups = this.listener.findTitleRoot();
            } else {
                groups = PhoneNumberFormatter.NO_GROUPS;
            }

            // One extra step for each group boundary the digit cursor has passed turns it back
            // into a raw position. Example: groups {3,7,11} with the cursor at digit 8 passes 3
            // and 7, so the raw position is 10.
            if (groups != null && groups.length > 0 && this.cursorPosition <= groups[groups.length - 1] && newValue.length() <= groups[groups.length - 1]) {
                for (int i = 0; i < groups.length && this.cursorPosition > groups[i]; ++i) {
                    ++newCursorPosition;
                }
            }

            String adjustTextNumber = PhoneNumberFormatter.formatWithGroups(groups, newValue);
            getEditText().setText(adjustTextNumber);
            // setSelection can throw when the position falls outside the new text; the error is
            // logged and otherwise ignored.
            try {
                getEditText().setSelection(newCursorPosition);
            } catch (Throwable t) {
                CodeLog.error(PhoneNumberTextWatcher.class, t.getMessage());
            }

            // lastText keeps only the digits, while formattedText keeps the spaced form for the
            // next beforeTextChanged.
            this.lastText = newValue;
            this.formattedText = adjustTextNumber;
            if (this.listener != null) {
                this.listener.onTextFormatted(this.lastText);
            }
        }
    }

    private EditText getEditText() {
        return editTextRef.get();
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    public void setListener(GroupsListener listener) {
        this.listener = listener;
    }

    /**
     * Supplies the group table for each change and receives the unspaced digits after each
     * reformat.
     */
    public interface GroupsListener {
        int[] findTitleRoot();

        void onTextFormatted(String number);
    }
}
