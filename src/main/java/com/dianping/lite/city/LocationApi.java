/*
 * Bridges two mini-program calls to the native map screen: invoke dispatches by api name,
 * openLocation shows a given place and answers at once, and chooseLocation opens the same screen
 * in pick mode, whose outcome arrives later through onActivityResult as a latitude/longitude pair.
 * Api names other than these two fall through the switch with no action and no callback.
 */
package com.dianping.lite.city;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.meituan.mmp.main.CustomApi;
import com.meituan.mmp.main.IApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationApi extends CustomApi {
    @Override
    public void invoke(String api, JSONObject param, IApiCallback callback) {
        switch (api) {
            case "openLocation":
                openLocation(param, callback);
                break;
            case "chooseLocation":
                chooseLocation(param, callback);
                break;
        }
    }

    private void openLocation(JSONObject param, IApiCallback callback) {
        Log.d("location", "openLocationActivity" + param.toString());
        JSONObject poi = new JSONObject();
        try {
            // optDouble gives NaN for a missing key and JSONObject.put rejects NaN, so a missing
            // latitude or longitude ends the filling here and the later keys stay absent.
            poi.put("lat", param.optDouble("latitude"));
            poi.put("lng", param.optDouble("longitude"));
            poi.put("name", param.optString("name"));
            poi.put("scale", (float) param.optInt("scale"));
            poi.put("addr", param.optString("address"));
        } catch (JSONException e) {
        }
        Intent intent = new Intent(getContext(), MapActivity.class);
        intent.putExtra("poi", poi.toString());
        // MapActivity shows the place from these.
        intent.putExtra("lat", poi.optString("lat"));
        intent.putExtra("lng", poi.optString("lng"));
        intent.putExtra("shopName", poi.optString("name"));
        intent.putExtra("address", poi.optString("addr"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Success is reported as soon as the screen is started, not when it closes.
        callback.onSuccess(new JSONObject());
    }

    private void chooseLocation(JSONObject param, IApiCallback callback) {
        Log.d("location", "chooseLocation");
        Intent intent = new Intent(getContext(), MapActivity.class);
        intent.putExtra("select_point", true);
        intent.putExtra("select_point_for_route", true);
        // The callback is not answered here; onActivityResult reads the lat and lng doubles that
        // MapActivity puts in its result.
        startActivityForResult(intent);
    }

    @Override
    public void onActivityResult(int requestCode, Intent data, IApiCallback callback) {
        if (requestCode == Activity.RESULT_OK) {
            JSONObject result = new JSONObject();
            try {
                result.put("latitude", data.getDoubleExtra("lat", 0));
                result.put("longitude", data.getDoubleExtra("lng", 0));
            } catch (JSONException e) {
                callback.onFail(null);
                return;
            }
            callback.onSuccess(result);
        } else {
            callback.onFail(null);
        }
    }
}
