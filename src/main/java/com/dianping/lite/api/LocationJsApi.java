/*
 * Registers getLocation through registerMMPApi. It answers from the application's stored latitude,
 * longitude and accuracy, and adds a status flag derived from the GPS provider state and the SDK
 * level.
 */
package com.dianping.lite.api;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

import com.dianping.lite.LiteApplication;
import com.meituan.mmp.main.CustomApi;
import com.meituan.mmp.main.IApiCallback;
import com.meituan.mmp.main.MMPEnvHelper;

import org.json.JSONObject;

/**
 * 获取当前定位信息
 */

public class LocationJsApi implements JsApiModule {

    @Override
    public void register() {
        MMPEnvHelper.registerMMPApi("getLocation", null, new CustomApi() {
            @Override
            public void invoke(String method, JSONObject data, IApiCallback callback) {
                JSONObject params = new JSONObject();
                double latitude = LiteApplication.instance().location().getLat();
                double longitude = LiteApplication.instance().location().getLng();
                double accuracy = LiteApplication.instance().location().getAccuracy();
                // The status stays 0 if reading the provider throws. Below SDK 28 it becomes 1
                // without regard to the provider. From SDK 28 on it becomes 1 only when the GPS
                // provider is enabled; for example, SDK 30 with GPS off gives 0.
                int locationstatus = 0;
                try {
                    LocationManager locationManager = (LocationManager) LiteApplication.instance().getSystemService(Context.LOCATION_SERVICE);
                    boolean isLocationProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (Build.VERSION.SDK_INT >= 28) {// 28 Build.VERSION_CODES.P
                        if (isLocationProviderEnabled) {
                            locationstatus = 1;
                        }
                    } else {
                        locationstatus = 1;
                    }
                } catch (Exception e) {
                }
                // A value of exactly 0 on either axis counts as no fix; for example latitude 31.2
                // with longitude 0 gives failure with an empty object.
                if (latitude != 0 && longitude != 0) {

                    try {
                        params.put("latitude", latitude);
                        params.put("longitude", longitude);
                        params.put("locationstatus", locationstatus);
                        params.put("accuracy", accuracy);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callback.onSuccess(params);
                } else {
                    callback.onFail(params);
                }
            }
        });
    }
}
