/*
 * Stand-in for the locate SDK (an outside library that no registry serves): a platform Location
 * that the SDK's loaders deliver, in "mars" (GCJ-02) coordinates as the SDK gives them.
 */
package com.meituan.android.common.locate;

import android.location.Location;

public class MtLocation extends Location {
    private final int statusCode;

    public MtLocation(Location location, int statusCode) {
        super(location);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
