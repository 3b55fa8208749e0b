package com.dianping.lite.api.params;

import android.content.Intent;

/**
 * The country a country-to-city list opens for: the "cityid" and "title" extras its caller puts.
 */
public class CityIntentParams {
    public int cityId;
    public String cityName;

    public CityIntentParams(Intent intent) {
        cityId = intent.getIntExtra("cityid", 0);
        cityName = intent.getStringExtra("title");
    }
}
