/*
 * Pairs the country code fragment with a CountryIndex and, for each reported value, casts it to
 * String and calls onCountryCodeItem with that index first.
 */
package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.callbacks.StatusWatcher;

final class CountryCodeSelectCallback implements StatusWatcher {
    private final CountryCodeFragment fragment;
    private final CountryCodeFragment.CountryIndex handler;

    private CountryCodeSelectCallback(CountryCodeFragment fragment, CountryCodeFragment.CountryIndex handler) {
        this.fragment = fragment;
        this.handler = handler;
    }

    public static StatusWatcher create(CountryCodeFragment fragment, CountryCodeFragment.CountryIndex handler) {
        return new CountryCodeSelectCallback(fragment, handler);
    }

    @Override
    public void onValue(Object iso) {
        // The CountryIndex is fixed at creation, so every value from this watcher is reported
        // against the same one.
        fragment.onCountryCodeItem(handler, (String) iso);
    }

}
