/*
 * Holds the current city in memory and in the "city_config" preferences as a Base64 parcel,
 * restoring it on construction. setCity saves the new city, updates the history files and then
 * notifies listeners with the old and new cities. A history update reads the file, drops entries
 * with the same id, appends the new city and trims from the front.
 */
package com.dianping.lite.city.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.util.Base64;

import com.dianping.lite.data.City;
import com.dianping.util.ParcelFileWriter;
import com.dianping.util.ParcelUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the chosen city in preferences (北京 until one is chosen) and the recently chosen ones in
 * the files the city pickers read: "select_all_city" for every choice and "select_foreign_city"
 * for overseas ones, oldest first, at most MAX_HISTORY each, a city once.
 */
public class DefaultCityConfig implements CityConfig {
    static final String HISTORY_ALL = "select_all_city";
    static final String HISTORY_FOREIGN = "select_foreign_city";
    private static final int MAX_HISTORY = 6;

    private final Context context;
    private final SharedPreferences prefs;
    private final List<OnCityChangedListener> listeners = new ArrayList<>();
    private City city;

    public DefaultCityConfig(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("city_config", Context.MODE_PRIVATE);
        String stored = prefs.getString("city", null);
        if (stored != null) {
            byte[] bytes = Base64.decode(stored, Base64.NO_WRAP);
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            // A stored city is restored with City.CREATOR; if that yields null, the 北京 default
            // below is used.
            city = City.CREATOR.createFromParcel(parcel);
            parcel.recycle();
        }
        if (city == null) {
            city = new City();
            city.id = 2;
            city.name = "北京";
        }
    }

    @Override
    public City getCity() {
        return city;
    }

    /**
     * Makes the city current, adds it to the history and tells the listeners.
     */
    @Override
    public void setCity(City newCity) {
        City oldCity = city;
        city = newCity;
        Parcel parcel = Parcel.obtain();
        newCity.writeToParcel(parcel, 0);
        prefs.edit().putString("city", Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP)).apply();
        parcel.recycle();
        try {
            addToHistory(HISTORY_ALL, newCity);
            // Overseas cities go into both files, domestic ones only into the all-cities file.
            if (newCity.isForeign()) {
                addToHistory(HISTORY_FOREIGN, newCity);
            }
        } catch (IOException e) {
            // the choice still holds; only the history misses it
        }
        // Listeners are iterated over a copy, so one that adds a listener during its callback does
        // not disturb the loop.
        for (OnCityChangedListener listener : new ArrayList<>(listeners)) {
            listener.onCityChanged(oldCity, newCity);
        }
    }

    private void addToHistory(String name, City newCity) throws IOException {
        File file = context.getFileStreamPath(name);
        List<City> history = file.exists() ? ParcelUtils.unmarshallList(readAll(file), City.CREATOR) : new ArrayList<City>();
        for (int i = history.size() - 1; i >= 0; i--) {
            // Walks backwards so removals do not shift entries not yet checked; nulls and the same
            // id are dropped. Example: ids [1,2,3,4,5,6] and choosing 3 give [1,2,4,5,6,3].
            if (history.get(i) == null || history.get(i).id == newCity.id) {
                history.remove(i);
            }
        }
        history.add(newCity);
        // Choosing 7 after [1,2,4,5,6,3] gives seven entries, and removing index 0 leaves
        // [2,4,5,6,3,7].
        while (history.size() > MAX_HISTORY) {
            history.remove(0);
        }
        ParcelFileWriter.write(file, history.toArray(new City[history.size()]));
    }

    private static byte[] readAll(File file) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            // Reads the whole file in one go; try-with-resources closes it even when the read
            // fails.
            byte[] bytes = new byte[(int) in.length()];
            in.readFully(bytes);
            return bytes;
        }
    }

    @Override
    public void addCityChangedListener(OnCityChangedListener listener) {
        listeners.add(listener);
    }
}
