/*
 * Fetches the current Wi-Fi scan list and the cell tower list from the location library's
 * providers. Any exception is logged and turned into a null return, so callers must handle null as
 * well as an empty list.
 */
package com.dianping.lite.city.location;

import android.content.Context;
import android.net.wifi.ScanResult;

import com.meituan.android.common.locate.provider.CellInfo;
import com.meituan.android.common.locate.provider.RadioInfoProvider;
import com.meituan.android.common.locate.provider.WifiInfoProvider;
import com.meituan.android.common.locate.util.LogUtils;

import java.util.List;

public class CellWifiUtils {

    public static List<ScanResult> loadWifiInfos(Context context) {
        try {
            WifiInfoProvider wifiInfoProvider = WifiInfoProvider.getSingleton(context);
            return wifiInfoProvider.getWifiInfos();
        } catch (Exception e) {
            LogUtils.d("locationIsAvailable exception: " + e.getMessage());
            return null;
        }
    }

    public static List<CellInfo> loadCellInfos(Context context) {
        try {
            // Unlike the Wi-Fi path, which reuses a shared singleton, each call builds a new radio
            // provider.
            RadioInfoProvider radioInfoProvider = new RadioInfoProvider(context);
            return radioInfoProvider.getCellInfos();
        } catch (Exception e) {
            LogUtils.d("locationIsAvailable exception: " + e.getMessage());
            return null;
        }
    }

}
