/*
 * Captures a country list at creation and, when run, passes it to applyCountryCodeData on the
 * country code fragment.
 */
package com.meituan.android.yoda.fragment;

import java.util.List;

final class CountryCodeRunnable implements Runnable {
    private final CountryCodeFragment fragment;
    private final List countries;

    private CountryCodeRunnable(CountryCodeFragment fragment, List countries) {
        this.fragment = fragment;
        this.countries = countries;
    }

    public static Runnable create(CountryCodeFragment fragment, List countries) {
        return new CountryCodeRunnable(fragment, countries);
    }

    @Override
    public void run() {
        // The list applied is the reference given to create, not a copy.
        fragment.applyCountryCodeData(countries);
    }

}
