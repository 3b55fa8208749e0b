package com.meituan.mmp.lib.map;

import android.location.Location;

/**
 * Told of a location fix: error code 0 with the location, or another code with a message.
 */
public interface LocationCallback {
    void onLocationResult(int errorCode, Location location, String errorMsg);
}
