/*
 * Supplies the device id; the app registers one with YodaConfig.
 */
package com.meituan.android.yoda.config;

public interface DeviceIdProvider {
    String getDeviceId();
}
