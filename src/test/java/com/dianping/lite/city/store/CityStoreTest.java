/*
 * Checks the city store. The bundled list loads in the background, and an update of type 1 changes
 * single cities. An update of type 2 replaces the whole list, but only when the number before the
 * dash in its version equals its count of cities. A second store then reads back the replaced
 * list.
 */
package com.dianping.lite.city.store;

import static com.dianping.lite.MainThread.run;
import static com.dianping.lite.MainThread.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.dianping.lite.data.City;
import com.dianping.lite.data.CityListData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class CityStoreTest {


    /**
     * Id and code are the same, and the group is the name's first character.
     */
    private static City city(int id, String name, int operation) {
        City city = new City();
        city.id = id;
        city.code = id;
        city.name = name;
        city.firstChar = name.substring(0, 1);
        city.group = city.firstChar;
        city.operation = operation;
        return city;
    }

    private static CityListData update(int type, String version, City... cities) {
        CityListData data = new CityListData();
        data.valid = true;
        data.updateType = type;
        data.version = version;
        data.cities = cities;
        return data;
    }

    @Test
    public void theBundledListLoadsAndUpdatesAreKeptOnlyWhenTheirCountMatchesTheVersion() throws Exception {
        CityStore store = new CityStoreImpl(RuntimeEnvironment.getApplication());
        until(() -> store.getCities().length > 0);
        assertEquals("北京", store.getCityById(2).name);
        int bundled = store.getCities().length;

        // After this update, the count stays at the bundled number, city 2 is invalid and city
        // 9999 is valid.
        store.applyUpdate(update(1, bundled + "-a", city(9999, "Zcity", 1), city(2, "北京", 2)));
        until(() -> store.getCityById(9999).isValid);
        assertEquals(bundled, store.getCities().length);
        assertFalse(store.getCityById(2).isValid);
        assertTrue(store.getCityById(9999).isValid);

        // "5-b" names five cities but brings one, so the list is kept. With nothing to wait for,
        // the test just runs the main thread for a while.
        store.applyUpdate(update(2, "5-b", city(1, "Acity", 1)));
        run(300);
        assertTrue(store.getCityById(9999).isValid);

        // "2-c" brings two cities, matching its version, so they become the whole list.
        store.applyUpdate(update(2, "2-c", city(1, "Acity", 1), city(3, "Bcity", 1)));
        until(() -> store.getCities().length == 2);
        assertEquals(2, store.getCities().length);

        // A new store reads back the replaced list, not the bundled one.
        CityStore reopened = new CityStoreImpl(RuntimeEnvironment.getApplication());
        until(() -> reopened.getCities().length > 0);
        assertEquals("Acity", reopened.getCityById(1).name);
    }
}
