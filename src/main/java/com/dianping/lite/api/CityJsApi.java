/*
 * Gives scripts the current city and a way to pick another. getCity reads the city config
 * synchronously. citySelect opens the select-city page and parks its callback in pendingCallback.
 * Because register() also subscribes this object to city changes, onCityChanged later answers the
 * parked callback and clears it. Only one callback is held, so a second citySelect before any
 * change replaces the first one.
 */
package com.dianping.lite.api;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.lite.LiteApplication;
import com.dianping.lite.data.City;
import com.dianping.lite.city.store.CityConfig;
import com.dianping.lite.utils.CreditUtils;
import com.meituan.mmp.main.CustomApi;
import com.meituan.mmp.main.IApiCallback;
import com.meituan.mmp.main.MMPEnvHelper;

import org.json.JSONObject;

/**
 * 获取当前城市, 支持通过选城页选择城市
 */

public class CityJsApi implements JsApiModule, CityConfig.OnCityChangedListener {
    /**
     * Holds at most one waiting citySelect callback; it is cleared before it is invoked.
     */
    IApiCallback pendingCallback;

    @Override
    public void register() {
        LiteApplication.instance().cityConfig().addCityChangedListener(this);
        MMPEnvHelper.registerCustomApi("getCity", null, new CustomApi() {
            @Override
            public void invoke(String webviewId, JSONObject jsonData, IApiCallback callback) {
                City city = LiteApplication.instance().cityConfig().getCity();
                // Ids of zero or below become null and fall through to the fixed default; for
                // example id 0 gives null, isEmpty is true, and the reply carries cityId "2".
                String cityId = city.id > 0 ? String.valueOf(city.id) : null;
                if (!TextUtils.isEmpty(cityId)) {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("cityId", cityId);
                        params.put("cityName", city.name);
                        params.put("isOverseasCity", city.isOverseas());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callback.onSuccess(params);
                } else {
                    JSONObject params = new JSONObject();
                    try {
                        // The fallback sends the id as a string, the same form as the first
                        // branch.
                        params.put("cityId", "2");
                        params.put("cityName", "北京");
                        params.put("isOverseasCity", false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callback.onSuccess(params);
                }
            }
        });
        MMPEnvHelper.registerCustomApi("citySelect", null, new CustomApi() {
            @Override
            public void invoke(String webviewId, JSONObject jsonData, IApiCallback callback) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("dplite://selectcity")));
                // The callback is stored only after the page has been launched, so an exception
                // from startActivity leaves no pending callback.
                pendingCallback = callback;
            }
        });
    }

    @Override
    public void onCityChanged(City oldCity, City newCity) {
        JSONObject params = new JSONObject();
        JSONObject city = new JSONObject();
        try {
            // Here cityId is sent as a number and nested under city, unlike the flat string form
            // that getCity returns.
            city.put("cityId", newCity.id);
            city.put("cityName", newCity.name);
            city.put("isOverseasCity", newCity.isOverseas());
            params.put("city", city);
            // The credit request shares the try with the puts, so a failing put also skips it.
            CreditUtils.getInstance().requestCredit(CreditUtils.locationAction);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The callback is copied and the field cleared before onSuccess, so a nested city change
        // cannot answer it twice; a change with nothing pending sends nothing.
        if (pendingCallback != null) {
            IApiCallback callback = pendingCallback;
            pendingCallback = null;
            callback.onSuccess(params);
        }
    }
}
