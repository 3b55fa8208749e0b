/*
 * Builds a credit request for an action string and sends it through the app's mapi service,
 * logging only success or failure. Before sending it fills in the timestamp, environment, app
 * version, device fingerprint, cached dpid, city id, device id, platform, account token and an
 * IPv4 address. The single instance is created lazily through a holder class, while the action
 * names are static fields. The IP lookup depends on the active network: on mobile it scans the
 * network interfaces, and on Wi-Fi it formats the int address from WifiManager.
 */
package com.dianping.lite.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.dianping.dataservice.mapi.ApiRequestHandler;
import com.dianping.dataservice.mapi.ApiResponse;
import com.dianping.lite.AppVersion;
import com.dianping.lite.LiteApplication;
import com.dianping.lite.appinfo.CreditRequest;
import com.dianping.lite.data.Credit;
import com.dianping.lite.init.AppEnvironment;
import com.dianping.lite.service.DpIdManager;
import com.dianping.model.SimpleMsg;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class CreditUtils {

    /**
     * Action names that callers pass to requestCredit, which sends them as creditId.
     */
    public static String openAction = "open";
    public static String locationAction = "location";
    public static String uuidAction = "uuid";
    public static String exitAction = "exit";

    private CreditUtils() {}

    /**
     * The holder class is loaded only on the first call, so the class loader creates the instance
     * once, at that point.
     */
    public static CreditUtils getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static CreditUtils instance = new CreditUtils();
    }

    public void requestCredit(String action) {
        CreditRequest request = new CreditRequest();
        // Epoch milliseconds, sent as a decimal string.
        request.timestamp = "" + System.currentTimeMillis();
        request.environment = AppEnvironment.getEnvironment();
        request.appVersion = AppVersion.versionName;
        // The fingerprint is computed on the calling thread through
        // DeviceFingerprint.getFingerprint, so this call waits for MTGuard to return.
        request.fingerprint = DeviceFingerprint.getFingerprint("dplite");
        request.dpid = DpIdManager.getInstance().getCachedDpid();
        // city() is dereferenced with no null check, so the application must already have a city
        // set when requestCredit runs.
        request.cityId = "" + LiteApplication.instance().city().id;
        request.deviceId = AppEnvironment.getDeviceId();
        request.platform = "android";
        request.token = LiteApplication.instance().accountService().token();
        // This is an empty string when no network is connected, the network type is neither mobile
        // nor Wi-Fi, or no address qualifies.
        request.ipAddress = getIpAddress2(LiteApplication.instance());
        request.creditId = action;

        final ApiResponse<Credit> apiResponse = request.createRequest();
        // The handlers only log, and the Credit payload is neither stored nor returned, so callers
        // get no result from requestCredit.
        LiteApplication.instance().mapiService().exec(apiResponse, new ApiRequestHandler<Credit>() {

            @Override
            public void onRequestFinish(ApiResponse<Credit> response, Credit credit) {
                // Passes the call on to onSuccess, a local helper that is not part of the handler
                // interface.
                this.onSuccess(response, credit);
            }

            public void onSuccess(ApiResponse<Credit> response, Credit credit) {
                Log.d("CreditUtils", "success");
            }

            @Override
            public void onRequestFailed(ApiResponse<Credit> apiResponse, SimpleMsg simpleMsg) {
                Log.d("CreditUtils", "fail");
            }
        });
    }

    /**
     * On mobile it returns the first non-loopback IPv4 address found on any interface, or an empty
     * string if none is found or enumeration throws SocketException. On Wi-Fi it returns the
     * formatted WifiInfo address.
     */
    public String getIpAddress2(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {// 手机上网获取IP
                try {
                    for (Enumeration<NetworkInterface> en = NetworkInterface
                            .getNetworkInterfaces(); en.hasMoreElements(); ) {
                        NetworkInterface intf = en.nextElement();
                        for (Enumeration<InetAddress> enumIpAddr = intf
                                .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            // IPv6 and loopback addresses are skipped, and the first match in
                            // enumeration order wins, whichever interface it belongs to.
                            if (!inetAddress.isLoopbackAddress()
                                    && inetAddress instanceof Inet4Address) {
                                return inetAddress.getHostAddress();
                            }
                        }
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                }
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {// wifi上网获取IP
                WifiManager manager = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = manager.getConnectionInfo();
                int ipAddress = info.getIpAddress();
                return formatIpAddress(ipAddress);
            }
        }
        return "";
    }

    // The int holds the address with its first octet in the lowest byte
    public String formatIpAddress(int ipAddress) {
        return (ipAddress & 0xFF) + "." +
                ((ipAddress >> 8) & 0xFF) + "." +
                ((ipAddress >> 16) & 0xFF) + "." +
                (ipAddress >> 24 & 0xFF);
    }

}
