/*
 * Gives static access to a single CityStoreImpl shared by all callers, and creates it on the first
 * call through any method.
 */
package com.dianping.lite.city.store;

import com.dianping.lite.LiteApplication;
import com.dianping.lite.data.City;
import com.dianping.lite.data.CityListData;

public class CityStoreManager {

    private static CityStore instance;

    /**
     * The first call builds the store with the application object, which starts background
     * loading. Early calls therefore see empty lists or placeholder cities.
     */
    private static CityStore getStore() {
        if (instance == null) {
            instance = new CityStoreImpl(LiteApplication.instance());
        }
        return instance;
    }

    public static City[] getCities() {
        return getStore().getCities();
    }

    public static void applyUpdate(CityListData data) {
        getStore().applyUpdate(data);
    }

    public static City getCityById(int id) {
        return getStore().getCityById(id);
    }

    public static final City[] getAllCities() {
        return getStore().getAllCities();
    }
}
