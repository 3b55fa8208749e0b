package com.dianping.lite.city.store;

import android.content.Context;

import com.dianping.lite.data.City;

/**
 * The app's city store: the loaded and updated lists are used as they are.
 */
public class CityStoreImpl extends CityStore {

    public CityStoreImpl(Context context) {
        super(context);
    }

    @Override
    protected City[] preprocessCities(City[] cities) {
        return cities;
    }
}
