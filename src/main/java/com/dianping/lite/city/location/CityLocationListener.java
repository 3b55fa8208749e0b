package com.dianping.lite.city.location;

/**
 * Told each time the location service's state or location changes.
 */
public interface CityLocationListener {
    void onLocationChanged(LocationChangeEvent event);
}
