/*
 * Shows the selected country calling code as text and lets the user change it from a fixed list of
 * eight countries. show() formats the label from countryName, countryCode and needCountryName, and
 * every setter calls it, so the text always matches the fields. A tap opens a dialog of the list;
 * the choice goes through setCountryCode and then to the listener, if one is set.
 */
package com.dianping.lite.account.nativelogin.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;

import com.dianping.widget.view.NovaTextView;

/**
 * The phone number's country code, "+86" or "中国 +86"; a tap offers the countries whose numbers
 * the login formats and tells the listener of the one chosen.
 */
public class CountryCodeView extends NovaTextView implements View.OnClickListener {

    public interface CountryChangeListener {
        void onCountryChanged(String countryName, String countryCode);
    }

    /**
     * Each row is a display name and its calling code without the plus sign; the dialog lists the
     * rows in this order.
     */
    private static final String[][] COUNTRIES = {
            {"中国", "86"}, {"中国香港", "852"}, {"中国澳门", "853"}, {"中国台湾", "886"},
            {"日本", "81"}, {"新加坡", "65"}, {"美国", "1"}, {"澳大利亚", "61"}};

    private String countryName = "中国";
    private String countryCode = "86";
    private boolean needCountryName;
    private CountryChangeListener listener;

    public CountryCodeView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(0, 0, 24, 0);
        setOnClickListener(this);
        show();
    }

    public void setNeedCountyrName(boolean need) {
        needCountryName = need;
        show();
    }

    public void setCountryCode(String name, String code) {
        countryName = name;
        countryCode = code;
        show();
    }

    public void setCountryChangeListener(CountryChangeListener listener) {
        this.listener = listener;
    }

    private void show() {
        // With the name shown, 中国 and 86 give "中国 +86"; without it, "+86".
        setText(needCountryName ? countryName + " +" + countryCode : "+" + countryCode);
    }

    @Override
    public void onClick(View v) {
        String[] names = new String[COUNTRIES.length];
        for (int i = 0; i < COUNTRIES.length; i++) {
            names[i] = COUNTRIES[i][0] + " +" + COUNTRIES[i][1];
        }
        new AlertDialog.Builder(getContext()).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes COUNTRIES directly, since the labels were built from it in the
                // same order.
                setCountryCode(COUNTRIES[which][0], COUNTRIES[which][1]);
                if (listener != null) {
                    listener.onCountryChanged(countryName, countryCode);
                }
            }
        }).show();
    }
}
