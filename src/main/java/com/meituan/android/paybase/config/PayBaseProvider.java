package com.meituan.android.paybase.config;

import android.content.Context;
import android.location.Location;

import com.squareup.picasso.Picasso;

/**
 * What the payment screens read from the host app.
 */
public interface PayBaseProvider {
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

    void reportMonitor(long time, String command, int network, int tunnel, int code, int requestBytes,
                       int responseBytes, int elapsedTime, String ip);

    String getCashierVersion();

    /** The payment server the payment screens' requests go to. */
    String getPayHost();

    /** The image loader the payment screens load their pictures with. */
    default Picasso getImageLoader() {
        return Picasso.with(getContext());
    }
}
