package com.dianping.lite.city.api;

import com.meituan.android.common.locate.MtLocation;

/**
 * Told of a quick fix with its GPS latitude and longitude.
 */
public interface MarsLocationListener {
    void onMarsLocation(MtLocation location, double lat, double lng);
}
