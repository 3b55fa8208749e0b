package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.meituan.android.paybase.utils.KeyboardUtils;

/**
 * A code field of a fixed length: the screen hears each change of the text and whether the code
 * is complete.
 */
public class TextInputView extends BaseEditText {
    public interface CompleteListener {
        void onComplete(Boolean complete);
    }

    public interface InputListener {
        void onInput(String text);
    }

    private int maxLength;
    private boolean showKeyboard;
    private CompleteListener completeListener;
    private InputListener inputListener;
    private final TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (inputListener != null) {
                inputListener.onInput(s.toString());
            }
            if (completeListener != null) {
                completeListener.onComplete(maxLength > 0 && getText().length() == maxLength);
            }
        }
    };

    public TextInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(watcher);
    }

    public TextInputView maxLength(int length) {
        maxLength = length;
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        return this;
    }

    public TextInputView passwordMode() {
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        return this;
    }

    public TextInputView hideCursor() {
        setCursorVisible(false);
        return this;
    }

    /** The keyboard opens whenever the field takes the focus. */
    public TextInputView showKeyboard() {
        showKeyboard = true;
        return this;
    }

    public TextInputView autoFocus(boolean focus) {
        if (focus) {
            requestFocus();
        }
        return this;
    }

    public TextInputView completeListener(CompleteListener listener) {
        completeListener = listener;
        return this;
    }

    public TextInputView inputListener(InputListener listener) {
        inputListener = listener;
        return this;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused && showKeyboard) {
            KeyboardUtils.showKeyboard(this);
        }
    }

    public String getFullStr() {
        return getText().toString();
    }

    public void clear() {
        setText("");
    }

    public void release() {
        removeTextChangedListener(watcher);
        completeListener = null;
        inputListener = null;
    }
}
