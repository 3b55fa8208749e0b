package com.dianping.lite;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;

/** The device's part: the app may locate it, and its GPS last found it here. */
public final class Device {
    private Device() {
    }

    /**
     * The locator is one per process and keeps the application it was made in; this gives the
     * test's application its own, as a new process would.
     */
    public static void newLocator() throws ReflectiveOperationException {
        java.lang.reflect.Field locator = com.dianping.lite.city.location.CityLocator.class.getDeclaredField("instance");
        locator.setAccessible(true);
        locator.set(null, null);
    }

    public static void placeAt(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }
}
