/*
 * Tracks a city-location attempt as a small state machine on top of the shared CityLocator, which
 * it registers with on construction and which calls it back. requestLocation and forceRefresh go
 * through doLocate. That method either replays a reverse-geocode result younger than 30 seconds,
 * asks for location permission, or starts the locator, and then moves to STATE_LOCATING. Locator
 * callbacks advance the state to STATE_GPS_READY, STATE_RGC_READY or STATE_LOCATE_FAILED and tell
 * the registered CityLocationListeners. cachedResult keeps the last result, so getLocation can
 * return it while a new attempt runs.
 */
package com.dianping.lite.city.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;

import com.dianping.archive.DPObject;
import com.dianping.lite.LiteApplication;
import com.dianping.lite.R;
import com.dianping.lite.city.api.LocationCallback;
import com.dianping.lite.city.api.LocationRequester;
import com.dianping.model.GPSCoordinate;
import com.dianping.util.PermissionHelper;
import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.provider.CellInfo;

import java.util.ArrayList;
import java.util.List;

public class CityLocationProvider implements LocationCallback, LocationChangeEvent {
    public static final int STATE_NONE = 0;
    public static final int STATE_LOCATING = 1;
    public static final int STATE_GPS_READY = 2;
    public static final int STATE_RGC_READY = 3;

    public static final int STATE_LOCATE_FAILED = -1;
    private final LocationRequester cityLocator;

    /**
     * These are two readings of each raw fix: the coordinate stored in the fix's extras and the
     * fix's own latitude and longitude. Both are null when the fix has no extras.
     */
    private GPSCoordinate gpsFromExtras;

    private GPSCoordinate gpsFromLocation;

    /**
     * Wi-Fi and cell snapshots are taken right after each successful reverse geocode. Each is null
     * if its lookup threw.
     */
    private List<ScanResult> wifiList;

    private List<CellInfo> cellList;

    /**
     * lastRgcResult feeds doLocate's 30-second reuse window, and forceRefresh clears it.
     * cachedResult is what getLocation returns, and it is never set back to null here.
     */
    private DPObject lastRgcResult;
    private DPObject cachedResult;
    /**
     * Set once a permission request has been issued. After that, a non-forced locate without
     * permission tries Wi-Fi-only locating instead of asking again.
     */
    private boolean permissionGranted = false;
    private boolean hasRequestedPermission = false;
    private final ArrayList<CityLocationListener> listeners = new ArrayList<CityLocationListener>();
    private int state = STATE_NONE;
    private long lastFixTime;
    /**
     * Passed to CityLocator.startLocating as the time limit. requestLocation resets it to 0, which
     * makes the locator use its 16000 ms default.
     */
    private long locateStartTime;

    public CityLocationProvider() {
        cityLocator = CityLocator.getInstance();
        cityLocator.addListener(this);
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public boolean hasLocation() {
        return cachedResult != null;
    }

    @Override
    public DPObject getLocation() {
        // An expired ready state drops back to STATE_NONE so the next requestLocation locates
        // again, but the old cached result is still returned. Example: a fix at t=0 read at
        // t=30000 gives 30000 >= 30000, so the state resets once a locate has been requested.
        boolean locationExpired = System.currentTimeMillis() - lastFixTime >= 30000;
        boolean isReady = state == STATE_RGC_READY;
        if (hasRequestedPermission && locationExpired && isReady) {
            state = STATE_NONE;
        }
        return cachedResult;
    }

    @Override
    public boolean requestLocation() {
        locateStartTime = 0;
        return doLocate(false);
    }

    @Override
    public void stopLocation() {
        cityLocator.stopLocating();
        state = STATE_NONE;
    }

    @Override
    public boolean forceRefresh() {
        lastFixTime = 0;
        lastRgcResult = null;
        // Stopping first clears STATE_LOCATING, so doLocate does not turn the call away as already
        // running.
        stopLocation();
        return doLocate(true);
    }

    private boolean doLocate(boolean force) {
        hasRequestedPermission = true;
        long now = System.currentTimeMillis();
        // Reuse window example: with lastFixTime=1000 and now=20000, 1000 < 20000 and 1000 >
        // -10000, so the last result is replayed without locating. A lastFixTime later than now
        // fails the first check.
        if (!force && lastRgcResult != null && lastFixTime < now && lastFixTime > now - 30000) {
            cachedResult = lastRgcResult;
            state = STATE_RGC_READY;
            notifyListeners();
            return true;
        }
        // An attempt already in progress is left alone and reported as false.
        if (state == STATE_LOCATING) {
            return false;
        }
        if (!hasLocationPermission()) {
            // Without permission, a repeat non-forced call tries Wi-Fi-based locating, or fails at
            // once when Wi-Fi is not the active network. The first call, or any forced call, asks
            // for permission and leaves starting the locator to the result callback.
            if (permissionGranted && !force) {
                if (!isWifiConnected()) {
                    state = STATE_LOCATE_FAILED;
                    notifyListeners();
                    return true;
                }
                cityLocator.startLocating(locateStartTime);
            } else {
                permissionGranted = true;
                requestLocationPermission();
            }
        } else {
            cityLocator.startLocating(locateStartTime);
        }
        // This is also reached after only asking for permission, so STATE_LOCATING can mean the
        // permission prompt is still open.
        state = STATE_LOCATING;
        notifyListeners();
        return true;
    }

    /**
     * Requires both the fine and the coarse location grants.
     */
    public synchronized static boolean hasLocationPermission() {
        boolean access_fine_location = PermissionHelper.hasPermission(LiteApplication.instance(), Manifest.permission.ACCESS_FINE_LOCATION);
        boolean access_coarse_location = PermissionHelper.hasPermission(LiteApplication.instance(), Manifest.permission.ACCESS_COARSE_LOCATION);
        return access_coarse_location && access_fine_location;
    }

    private void requestLocationPermission() {
        PermissionHelper.getInstance().requestPermissions(LiteApplication.instance(), 323,
                new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                new String[] {LiteApplication.instance().getString(R.string.rationale_location), ""},
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                        // Either grant is enough. Locating still starts on Wi-Fi even when both
                        // are denied, or the request was cancelled with no results.
                        final boolean permissionGranted = grantResults.length == 2 && (grantResults[0] == PackageManager.PERMISSION_GRANTED ||
                                grantResults[1] == PackageManager.PERMISSION_GRANTED);
                        if (permissionGranted || isWifiConnected()) {
                            cityLocator.startLocating(locateStartTime);
                        } else {
                            onLocateFailed();
                        }
                    }
                });
    }

    private boolean isWifiConnected() {
        final ConnectivityManager connectManager = (ConnectivityManager) LiteApplication.instance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        // Without the network-state permission the active network is not read, so the result is
        // false.
        if (PermissionHelper.hasPermission(LiteApplication.instance(), Manifest.permission.ACCESS_NETWORK_STATE)) {
            networkInfo = connectManager.getActiveNetworkInfo();
        }
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    @Override
    public void addListener(CityLocationListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(CityLocationListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onMtLocation(final MtLocation mtLocation) {
        gpsFromExtras = GpsCoordinateConverter.fromLocationExtras(mtLocation);
        gpsFromLocation = GpsCoordinateConverter.fromLocation(mtLocation);
        state = STATE_GPS_READY;
        notifyListeners();
    }

    @Override
    public void onRgcResult(DPObject rgcResult) {
        cachedResult = rgcResult;
        lastRgcResult = cachedResult;
        lastFixTime = System.currentTimeMillis();
        state = STATE_RGC_READY;
        notifyListeners();
        // The snapshots are taken after listeners have been told, so they are not yet updated
        // while listeners handle the RGC_READY change.
        wifiList = CellWifiUtils.loadWifiInfos(LiteApplication.instance());
        cellList = CellWifiUtils.loadCellInfos(LiteApplication.instance());
    }

    @Override
    public void onLocateFailed() {
        state = STATE_LOCATE_FAILED;
        notifyListeners();
    }

    /**
     * This iterates the live list, so a listener must not add or remove listeners inside
     * onLocationChanged; ArrayList's iterator would throw ConcurrentModificationException.
     */
    private void notifyListeners() {
        for (CityLocationListener listener : listeners) {
            listener.onLocationChanged(this);
        }
    }
}
