/*
 * Reports the active network as a text label: getNetworkTypeCode reads connectivity and telephony
 * state into a raw code, classifyNetworkType folds it into a small code, and getNetworkType maps
 * that code to a label.
 */
package com.meituan.crashreporter.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils2 {

    public static String getNetworkType(Context context) {
        String typeCategory = "未知";
        // Codes come only from classifyNetworkType, so every value it can return has a case here;
        // for example code 2 gives "3G".
        switch (getNetworkTypeCode(context.getApplicationContext())) {
            case 1:
                typeCategory = "2G";
                break;
            case 2:
                typeCategory = "3G";
                break;
            case 3:
                typeCategory = "4G";
                break;
            case 0:
                typeCategory = "未知";
                break;
            case -1:
                typeCategory = "无";
                break;
            case -101:
                typeCategory = "Wi-Fi";
                break;
        }
        return typeCategory;
    }


    /**
     * 获取当前接入的网络类型
     */
    private static int getNetworkTypeCode(Context context) {
        // Stays 0 (unknown) for connected networks that are neither Wi-Fi nor mobile, and for any
        // Throwable, since each assignment is the last step of its branch.
        int networkClass = 0;
        try {
            ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = con != null ? con.getActiveNetworkInfo() : null;
            // A missing, unavailable or disconnected network yields -1, shown as "无" (none).
            if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected()) {
                int type = activeNetwork.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    networkClass = -101;//wifi;
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm != null) {
                        // Raw TelephonyManager network type, for example NETWORK_TYPE_HSPA, which
                        // classifyNetworkType turns into 2.
                        networkClass = tm.getNetworkType();
                    } else {
                        networkClass = -1;
                    }
                }
            } else {
                networkClass = -1;
            }
        } catch (Throwable e) {
        }
        return classifyNetworkType(networkClass);
    }

    /**
     * Passes -1 and -101 through unchanged and groups raw radio types into 1, 2 or 3 for the 2G,
     * 3G and 4G labels; any other value, including 0, becomes 0.
     */
    private static int classifyNetworkType(int gType) {
        switch (gType) {
            case -1:
            case -101:
                return gType;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 1;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 3;
            // Unlisted types, such as NETWORK_TYPE_NR, fall into this default and show as unknown.
            default:
                return 0;//unknown for default
        }
    }


}
