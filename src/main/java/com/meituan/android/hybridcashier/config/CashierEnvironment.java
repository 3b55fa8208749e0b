package com.meituan.android.hybridcashier.config;

import com.meituan.android.hybridcashier.a.CashierProvider;

/**
 * The host app's facts for the cashier, in the form the app gives them (device, app and user);
 * the cashier's own getters are read from these.
 */
public abstract class CashierEnvironment implements CashierProvider {
    public abstract String getDeviceBrand();

    public abstract String getOs();

    public abstract String getOsVersion();

    public abstract String getDeviceType();

    public abstract String getUuid();

    public abstract String getFingerprint();

    public abstract String getCityId();

    public abstract String getAppName();

    public abstract int getAppVersionCode();

    public abstract String getUserToken();

    public abstract String getCampaign();

    @Override
    public String getUid() {
        return getUserId();
    }

    @Override
    public String getToken() {
        return getUserToken();
    }

    /**
     * The app does not hand the user's phone number to the cashier.
     */
    @Override
    public String getPhone() {
        return null;
    }

    @Override
    public String getAppId() {
        return getAppName();
    }

    @Override
    public String getChannel() {
        return getCampaign();
    }

    @Override
    public String getDeviceUuid() {
        return getUuid();
    }

    @Override
    public String getMtUuid() {
        return getUuid();
    }

    @Override
    public String getOrderSource() {
        return getAppName();
    }

    /**
     * 1 for Android, 0 for another system.
     */
    @Override
    public int getPlatform() {
        return "android".equalsIgnoreCase(getOs()) ? 1 : 0;
    }

    @Override
    public String getPayEnvironment() {
        return getDeviceType();
    }

    @Override
    public String getSdkVersion() {
        return getOsVersion();
    }

    /**
     * The cashier pages' server; the "pay.server" system property points it elsewhere, such as at
     * a local server.
     */
    @Override
    public String getNpayHost() {
        return System.getProperty("pay.server", "https://pay.example");
    }

    @Override
    public void reportMonitor(long time, String command, int network, int tunnel, int code, int requestBytes,
                              int responseBytes, int elapsedTime, String ip) {
    }
}
