package com.meituan.android.paybase.common.analyse;

import com.meituan.android.paybase.config.AppContextHolder;
import com.meituan.android.paybase.config.PayBaseProvider;

import java.util.Map;

/**
 * The properties every payment page report carries: the host app's version, channel and the
 * payment library's version.
 */
public final class PageProperties {
    private PageProperties() {
    }

    public static void appendCommonProperties(Map<String, Object> properties) {
        PayBaseProvider provider = AppContextHolder.getInstance();
        if (provider != null) {
            properties.put("app_version", provider.getAppVersion());
            properties.put("channel", provider.getChannel());
            properties.put("pay_sdk_version", provider.getCashierVersion());
        }
    }
}
