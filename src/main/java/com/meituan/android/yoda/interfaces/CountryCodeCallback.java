package com.meituan.android.yoda.interfaces;

/**
 * Told of the country the user picked: {name, "+code"}.
 */
public interface CountryCodeCallback {
    void setCountryCode(String[] data);
}
