package com.dianping.lite.init;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dianping.lite.AppVersion;
import com.dianping.lite.LiteApplication;
import com.meituan.uuid.UuidManager;


/**
 * Static facts about the device and this build. isOnline is false while the debug screen points
 * the app at the test environment.
 */
public class AppEnvironment {
    public static boolean isOnline = true;

    private static final String CHANNEL = "dplite";

    private static Context context() {
        return LiteApplication.instance();
    }

    public static boolean isDebug() {
        return (context().getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * 0 for the online environment, 1 for the test one.
     */
    public static int environment() {
        return isOnline ? 0 : 1;
    }

    public static String getEnvironment() {
        return isOnline ? "product" : "test";
    }

    public static String getChannel() {
        return CHANNEL;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return AppVersion.versionCode;
        }
    }

    public static String getEfteVersion() {
        return AppVersion.versionName;
    }

    public static String getUserAgent() {
        return "MApi 1.1 (dplite " + AppVersion.versionName + " " + CHANNEL + "; Android " + Build.VERSION.RELEASE + ")";
    }

    /**
     * The device uuid the uuid SDK keeps.
     */
    public static String getUuid() {
        return UuidManager.getInstance().getUuid(context());
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getDeviceId() {
        return getAndroidId(context());
    }

    /**
     * "" when the app may not read it.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getImei();
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getSerialNumber() {
        return Build.SERIAL;
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getWifiMac() {
        try {
            WifiManager wifi = (WifiManager) context().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi == null ? null : wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (RuntimeException e) {
            return "";
        }
    }
}
