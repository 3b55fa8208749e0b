/*
 * A checkbox that switches an attached password field between masked and visible text, drawn as a
 * 20dp square with a 15dp left margin.
 */
package com.dianping.lite.account.nativelogin.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.InputType;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dianping.lite.R;
import com.dianping.util.DisplayUtils;

public class ShowPasswordButton extends AppCompatCheckBox implements CompoundButton.OnCheckedChangeListener {
    private EditText passwordEditText;

    public ShowPasswordButton(Context context, EditText editText) {
        super(context);
        passwordEditText = editText;
        setButtonDrawable(R.drawable.show_password_button_selector);
        // LinearLayout params are set here, so the size and margin apply only when the parent is a
        // LinearLayout.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtils.dip2px(context, 20.0f), DisplayUtils.dip2px(context, 20.0f));
        layoutParams.setMargins(DisplayUtils.dip2px(context, 15.0f), 0, 0, 0);
        setLayoutParams(layoutParams);
        setOnCheckedChangeListener(this);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (passwordEditText == null) {
            return;
        }
        // Checked shows the characters, and unchecked masks them again.
        if (isChecked) {
            // 明码显示
            passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            // 暗码显示
            passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Changing the input type can move the cursor, so it is put back at the end of the current
        // text.
        passwordEditText.setSelection(passwordEditText.getText().length());
    }
}
