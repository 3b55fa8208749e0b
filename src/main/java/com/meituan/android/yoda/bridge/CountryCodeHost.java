package com.meituan.android.yoda.bridge;

import com.meituan.android.yoda.interfaces.CountryCodeCallback;

import java.util.List;

/**
 * The activity that passes a picked country on to the screens registered for it.
 */
public interface CountryCodeHost {
    void registerCountryCodeCallback(CountryCodeCallback callback);

    void unregisterCountryCodeCallback(CountryCodeCallback callback);

    List<CountryCodeCallback> getCountryCodeCallbacks();
}
