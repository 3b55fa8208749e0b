package com.meituan.android.yoda.util;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

/**
 * What follows the choice of a country: the user goes back to the screen that asked for it.
 */
public class CountryCodeHelper {
    private static final CountryCodeHelper INSTANCE = new CountryCodeHelper();

    public static CountryCodeHelper getInstance() {
        return INSTANCE;
    }

    public void onCountryCodeSelected(Activity activity) {
        if (activity instanceof FragmentActivity && !activity.isFinishing()) {
            ((FragmentActivity) activity).getSupportFragmentManager().popBackStack();
        }
    }
}
