package com.meituan.android.yoda.config;

/**
 * The verifier's settings that the app gives it once: where the device id comes from.
 */
public class YodaConfig {
    private static final YodaConfig INSTANCE = new YodaConfig();
    private DeviceIdProvider deviceIdProvider;

    public static YodaConfig getInstance() {
        return INSTANCE;
    }

    public void setDeviceIdProvider(DeviceIdProvider provider) {
        deviceIdProvider = provider;
    }

    public DeviceIdProvider getDeviceIdProvider() {
        return deviceIdProvider;
    }
}
