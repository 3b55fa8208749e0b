/*
 * Stand-in for the locate SDK (an outside library that no registry serves): each loader, when
 * started, delivers the master locator's location moved to mars coordinates with status code 0,
 * or, when there is none, an empty location with status code 1, posted after startLoading returns.
 * Both strategies read the same platform fix.
 */
package com.meituan.android.common.locate;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.Loader;

import com.meituan.android.common.locate.loader.LoadConfig;
import com.meituan.android.common.locate.util.LocationUtils;

public class LocationLoaderFactoryImpl implements LocationLoaderFactory {
    private final MasterLocator masterLocator;

    public LocationLoaderFactoryImpl(MasterLocator masterLocator) {
        this.masterLocator = masterLocator;
    }

    @Override
    public Loader<MtLocation> createMtLocationLoader(Context context, LoadStrategy strategy, LoadConfig config) {
        return new Loader<MtLocation>(context) {
            @Override
            protected void onStartLoading() {
                // The SDK answers after startLoading returns, on the looper that started it.
                new Handler(Looper.myLooper()).post(() -> {
                    if (isStarted()) {
                        deliverResult(locate());
                    }
                });
            }

            private MtLocation locate() {
                Location fix = masterLocator.lastKnownLocation();
                if (fix == null) {
                    return new MtLocation(new Location(""), 1);
                }
                double[] mars = LocationUtils.gps2mars(new double[]{fix.getLatitude(), fix.getLongitude()});
                MtLocation location = new MtLocation(fix, 0);
                location.setLatitude(mars[0]);
                location.setLongitude(mars[1]);
                return location;
            }
        };
    }
}
