/*
 * Stand-in for the locate SDK (an outside library that no registry serves): the Wi-Fi networks
 * of the platform's last scan.
 */
package com.meituan.android.common.locate.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiInfoProvider {
    private static WifiInfoProvider singleton;
    private final Context context;

    private WifiInfoProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized WifiInfoProvider getSingleton(Context context) {
        if (singleton == null) {
            singleton = new WifiInfoProvider(context);
        }
        return singleton;
    }

    @SuppressLint("MissingPermission")
    public List<ScanResult> getWifiInfos() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifi == null ? null : wifi.getScanResults();
    }
}
