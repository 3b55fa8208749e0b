package com.meituan.android.paybase.config;

/**
 * Holds the host app's provider for the payment screens.
 */
public class AppContextHolder {
    private static PayBaseProvider provider;

    public static void setProvider(PayBaseProvider value) {
        provider = value;
    }

    public static PayBaseProvider getInstance() {
        return provider;
    }
}
