/*
 * Stand-in for the locate SDK (an outside library that no registry serves): it has no location
 * servers, so it hands on the platform's last known location, the newest one any provider has.
 */
package com.meituan.android.common.locate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class MasterLocator {
    private final Context context;

    MasterLocator(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Null when no provider has a fix or the app may not read it.
     */
    @SuppressLint("MissingPermission")
    Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (SecurityException e) {
                // this provider needs a permission the app lacks
            }
        }
        return newest;
    }
}
