/*
 * An EditText configured through chainable calls that set its length limit, input type, box look,
 * hint and listeners. One TextWatcher, added in the constructor, reports each text change and
 * whether the length has reached maxLength. build() turns prefix, mask length and suffix into the
 * hint and the length limit. release() detaches the watcher and the listeners.
 */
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
 * is complete. For a masked value from the server ("138****8000"), the visible prefix and suffix
 * stand around the field and the user types the masked part; getFullStr gives the whole value.
 */
public class TextInputView extends BaseEditText {
    public interface CompleteListener {
        void onComplete(Boolean complete);
    }

    public interface InputListener {
        void onInput(String text);
    }

    public interface DoneListener {
        void onDone();
    }

    /**
     * Zero until maxLength or build sets it. While it is zero, completion is always reported as
     * false.
     */
    private int maxLength;
    private boolean showKeyboard;
    private CompleteListener completeListener;
    private InputListener inputListener;
    private String prefix = "";
    private String suffix = "";
    private int maskLength;
    /**
     * box becomes the view's background only in itemColor. The border and corner calls change this
     * same drawable whether they come before or after itemColor.
     */
    private final android.graphics.drawable.GradientDrawable box = new android.graphics.drawable.GradientDrawable();
    private float itemWidth;
    private float itemSpacing;
    private float borderWidth;
    private int borderColor;
    /**
     * One watcher instance is kept so that release can remove exactly the one the constructor
     * added.
     */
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
                // Complete means the length equals maxLength exactly. The length filter keeps the
                // text from going past it, so each edit reports true or false, including
                // deletions.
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
        // Replaces any earlier input filters with a single length filter.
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
            // requestFocus triggers onFocusChanged, so showKeyboard() must be called before this
            // to have the keyboard open.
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
        // Without showKeyboard() the field takes focus but the keyboard is not opened here.
        if (focused && showKeyboard) {
            KeyboardUtils.showKeyboard(this);
        }
    }

    /** The look of the code's boxes: their size, spacing, border, corners and fill. */
    public TextInputView itemWidth(float width) {
        itemWidth = width;
        return applyBoxes();
    }

    public TextInputView itemHeight(float height) {
        setMinHeight((int) height);
        return this;
    }

    public TextInputView itemSpacing(float spacing) {
        itemSpacing = spacing;
        return applyBoxes();
    }

    public TextInputView borderWidth(float width) {
        // Uses the colour stored so far. If borderColor is called later, it re-applies the stroke
        // with this width.
        box.setStroke((int) Math.ceil(width), borderColor);
        borderWidth = width;
        return this;
    }

    public TextInputView borderColor(int color) {
        borderColor = color;
        box.setStroke((int) Math.ceil(borderWidth), color);
        return this;
    }

    public TextInputView cornerRadius(float radius) {
        box.setCornerRadius(radius);
        return this;
    }

    public TextInputView itemColor(int color) {
        box.setColor(color);
        setBackground(box);
        return this;
    }

    public TextInputView textSize(float px) {
        setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, px);
        // Letter spacing is measured relative to the text size, so it is recomputed whenever the
        // size changes.
        return applyBoxes();
    }

    /** Spaces the characters one box apart. */
    private TextInputView applyBoxes() {
        // Skipped until both a box width and a text size are known. Because itemWidth, itemSpacing
        // and textSize each re-run this, the order of those calls does not matter.
        if (itemWidth > 0 && getTextSize() > 0) {
            // The spacing in ems is (itemWidth + itemSpacing) / textSize − 0.6. For example, width
            // 40, spacing 10 and text size 50 give 1.0 − 0.6 = 0.4.
            setLetterSpacing((itemWidth + itemSpacing) / getTextSize() - 0.6f);
        }
        return this;
    }

    public TextInputView inputType(int mode) {
        return setInputMode(mode);
    }

    /** 1 takes a name (any text), 2 a phone number (digits). */
    public TextInputView setInputMode(int mode) {
        // Any mode other than 2 gives plain text input.
        setInputType(mode == 2 ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_TEXT);
        return this;
    }

    public TextInputView setInputEnabled(boolean enabled) {
        setEnabled(enabled);
        return this;
    }

    public TextInputView setOnTextChangeListener(InputListener listener) {
        return inputListener(listener);
    }

    public TextInputView setOnInputValidListener(CompleteListener listener) {
        return completeListener(listener);
    }

    /** The keyboard's done key runs the listener. */
    public TextInputView setOnInputDoneListener(final DoneListener listener) {
        // Sets the keyboard's action key to Done.
        setImeOptions(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(android.widget.TextView v, int actionId, android.view.KeyEvent event) {
                // Runs for any editor action. Returning true consumes it, so the keyboard does not
                // take its default action.
                listener.onDone();
                return true;
            }
        });
        return this;
    }

    public TextInputView setPrefix(String prefix) {
        this.prefix = prefix;
        return this;
    }

    public TextInputView setSuffix(String suffix) {
        this.suffix = suffix;
        return this;
    }

    public TextInputView setMaskLength(int length) {
        maskLength = length;
        return this;
    }

    /** Shows the masked value as the hint and takes exactly its masked part. */
    public TextInputView build() {
        // With prefix "138", maskLength 4 and suffix "8000", the hint is "138****8000" and at most
        // 4 characters can be typed. With maskLength 0 the hint is just prefix plus suffix, and
        // the length filter admits no characters.
        StringBuilder mask = new StringBuilder();
        for (int i = 0; i < maskLength; i++) {
            mask.append('*');
        }
        setHint(prefix + mask + suffix);
        // Should be called after setPrefix, setSuffix and setMaskLength, because it reads them
        // only once.
        return maxLength(maskLength);
    }

    public void focus() {
        requestFocus();
        KeyboardUtils.showKeyboard(this);
    }

    public void reset() {
        clear();
    }

    public String getFullStr() {
        // Typing "1234" with the example above gives "13812348000". The text is joined as typed,
        // with no check of its length.
        return prefix + getText() + suffix;
    }

    public void clear() {
        setText("");
    }

    public void release() {
        // After this, text changes report nothing, even if new listeners are set later, because
        // the watcher is gone.
        removeTextChangedListener(watcher);
        completeListener = null;
        inputListener = null;
    }
}
