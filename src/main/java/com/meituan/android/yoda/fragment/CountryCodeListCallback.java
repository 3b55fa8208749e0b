/*
 * Adapts StatusWatcher to the country code fragment, casting each reported value to a raw List for
 * onCountryCodeDataLoaded.
 */
package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.callbacks.StatusWatcher;

import java.util.List;

final class CountryCodeListCallback implements StatusWatcher {
    private final CountryCodeFragment fragment;

    private CountryCodeListCallback(CountryCodeFragment fragment) {
        this.fragment = fragment;
    }

    public static StatusWatcher create(CountryCodeFragment fragment) {
        return new CountryCodeListCallback(fragment);
    }

    @Override
    public void onValue(Object countries) {
        // The raw List cast checks only that the value is a List, not the type of its elements.
        fragment.onCountryCodeDataLoaded((List) countries);
    }

}
