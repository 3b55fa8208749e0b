package com.dianping.lite.city.location;

import com.dianping.archive.DPObject;

/**
 * The location service ("location"): its state (0 none, 1 locating, 2 fix ready, 3 city
 * ready, -1 failed), the last reverse-geocoded location, and the calls that locate again.
 */
public interface LocationChangeEvent {
    int getState();

    boolean hasLocation();

    DPObject getLocation();

    boolean requestLocation();

    void stopLocation();

    boolean forceRefresh();

    void addListener(CityLocationListener listener);

    void removeListener(CityLocationListener listener);
}
