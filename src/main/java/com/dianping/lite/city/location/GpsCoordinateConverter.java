/*
 * Turns a location-library fix into a GPSCoordinate in two ways. Both carry the fix's accuracy
 * truncated to int, its time and its provider, and both return null for a null fix or a fix
 * without extras.
 */
package com.dianping.lite.city.location;

import android.os.Bundle;

import com.dianping.model.GPSCoordinate;
import com.meituan.android.common.locate.MtLocation;

public class GpsCoordinateConverter {
    /**
     * Reads gpslat and gpslng from the extras; Bundle.getDouble gives 0.0 when a key is absent.
     */
    public static GPSCoordinate fromLocationExtras(MtLocation mtLocation) {
        if(mtLocation == null) return null;
        Bundle extras = mtLocation.getExtras();
        if(extras == null) return null;
        return new GPSCoordinate(extras.getDouble("gpslat"),
            extras.getDouble("gpslng"),
            (int)mtLocation.getAccuracy(),
            mtLocation.getTime(),
            mtLocation.getProvider());
    }

    /**
     * Uses the fix's own coordinates, yet still returns null when the extras are missing.
     */
    public static GPSCoordinate fromLocation(MtLocation mtLocation) {
        if(mtLocation == null) return null;
        Bundle extras = mtLocation.getExtras();
        if(extras == null) return null;
        return new GPSCoordinate(mtLocation.getLatitude(),
            mtLocation.getLongitude(),
            (int) mtLocation.getAccuracy(),
            mtLocation.getTime(),
            mtLocation.getProvider());
    }
}
