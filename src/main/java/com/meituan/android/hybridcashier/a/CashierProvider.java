/*
 * Lists what the cashier reads from the host app, from context and user to device, payment
 * settings and a monitoring callback; CashierEnvironment answers most of them from its own
 * abstract getters.
 */
package com.meituan.android.hybridcashier.a;

import android.content.Context;
import android.location.Location;

/**
 * What the cashier reads from the host app.
 */
public interface CashierProvider {
    Context getContext();

    String getUid();

    String getToken();

    String getPhone();

    Location getLocation();

    String getAppId();

    String getChannel();

    String getUserId();

    String getDeviceUuid();

    String getMtUuid();

    String getOrderSource();

    int getPlatform();

    String getPayEnvironment();

    String getAppVersion();

    String getSdkVersion();

    String getNpayHost();

    /**
     * CashierEnvironment leaves this empty.
     */
    void reportMonitor(long time, String command, int network, int tunnel, int code, int requestBytes,
                       int responseBytes, int elapsedTime, String ip);
}
