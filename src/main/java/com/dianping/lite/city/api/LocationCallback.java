package com.dianping.lite.city.api;

import com.dianping.archive.DPObject;
import com.meituan.android.common.locate.MtLocation;

/**
 * Told by the locator of each fix, of its reverse geocode, or that locating failed.
 */
public interface LocationCallback {
    void onMtLocation(MtLocation mtLocation);

    void onRgcResult(DPObject rgcResult);

    void onLocateFailed();
}
