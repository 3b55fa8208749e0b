/*
 * Adapts StatusWatcher to the country code fragment, casting each reported value to a String array
 * for onCountrySelected.
 */
package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.callbacks.StatusWatcher;

final class CountryCodeArrayCallback implements StatusWatcher {
    private final CountryCodeFragment fragment;

    private CountryCodeArrayCallback(CountryCodeFragment fragment) {
        this.fragment = fragment;
    }

    public static StatusWatcher create(CountryCodeFragment fragment) {
        return new CountryCodeArrayCallback(fragment);
    }

    @Override
    public void onValue(Object strings) {
        // Any value of another type throws ClassCastException here.
        fragment.onCountrySelected((String[]) strings);
    }

}
