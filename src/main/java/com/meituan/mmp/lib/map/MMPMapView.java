package com.meituan.mmp.lib.map;

import android.content.Context;
import android.location.Location;
import android.widget.FrameLayout;

import com.meituan.mmp.main.MMPEnvHelper;
import com.tencent.tencentmap.mapsdk.maps.LocationSource;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

/**
 * A page's map: the map view, with the controls added over it. Once located, its plain tag holds
 * the device's position, which moveToMapLocation moves the map to. After onDestroy it has no map.
 */
public class MMPMapView extends FrameLayout implements LocationSource {
    private final MapView mapView;
    private boolean destroyed;
    private LocationLoader locationLoader;

    public MMPMapView(Context context) {
        super(context);
        mapView = new MapView(context);
        addView(mapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public TencentMap getMap() {
        return destroyed ? null : mapView.getMap();
    }

    /** The map's location layer takes its fixes from the host's location loader. */
    public void startLocation() {
        mapView.getMap().setLocationSource(this);
    }

    public void stopLocation() {
        deactivate();
    }

    @Override
    public void activate(final OnLocationChangedListener listener) {
        deactivate();
        locationLoader = MMPEnvHelper.getEnvInfo().newLocationLoader();
        locationLoader.startLocating(new LocationCallback() {
            @Override
            public void onLocationResult(int errorCode, Location location, String errorMsg) {
                if (errorCode == 0 && location != null) {
                    setTag(new LatLng(location.getLatitude(), location.getLongitude()));
                    listener.onLocationChanged(location);
                }
            }
        }, null);
    }

    @Override
    public void deactivate() {
        if (locationLoader != null) {
            locationLoader.stopLocating();
            locationLoader = null;
        }
    }

    public void onDestroy() {
        stopLocation();
        mapView.onDestroy();
        destroyed = true;
    }
}
