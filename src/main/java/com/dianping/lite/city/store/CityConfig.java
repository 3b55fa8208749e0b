package com.dianping.lite.city.store;

import com.dianping.lite.data.City;

/**
 * The city the app works in: never null, a default until the user picks one.
 */
public interface CityConfig {
    interface OnCityChangedListener {
        void onCityChanged(City oldCity, City newCity);
    }

    City getCity();

    void setCity(City city);

    void addCityChangedListener(OnCityChangedListener listener);
}
