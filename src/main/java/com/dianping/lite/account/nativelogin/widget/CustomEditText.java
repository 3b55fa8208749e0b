/*
 * Wraps a labelled text field whose clear button is shown only while the field holds text. Once
 * inflated, it looks up its child views and listens to its own EditText and clear button. Clearing
 * the text fires the same watcher that hides the button again.
 */
package com.dianping.lite.account.nativelogin.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.lite.R;

public class CustomEditText extends LinearLayout implements TextWatcher, View.OnClickListener {

    public TextView title;
    public ImageView icon;
    public EditText editText;
    public ImageView clearButton;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views come from the inflated layout, so all four fields stay null until
        // inflation finishes; edit_text and edit_clear must exist or the listener calls below
        // throw.
        title = (TextView) findViewById(R.id.title);
        icon = (ImageView) findViewById(R.id.icon);
        editText = (EditText) findViewById(R.id.edit_text);
        editText.addTextChangedListener(this);
        clearButton = (ImageView) findViewById(R.id.edit_clear);
        clearButton.setOnClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every change, including setText, so the button also follows text set from code.
        if (TextUtils.isEmpty(s)) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        if (v == clearButton) {
            editText.setText("");
        }
    }
}
