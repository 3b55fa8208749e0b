/*
 * Stand-in for the Tencent map SDK (an outside library that no registry serves; drawing maps
 * needs a device): it keeps the map's state, the markers, shapes and camera, that the app sets and
 * reads, draws nothing, and calls the app's listeners when the map is tapped or moved.
 */
package com.tencent.tencentmap.mapsdk.maps;

import android.location.Location;
import android.view.View;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.Circle;
import com.tencent.tencentmap.mapsdk.maps.model.CircleOptions;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.MapPoi;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.MyLocationStyle;
import com.tencent.tencentmap.mapsdk.maps.model.Polygon;
import com.tencent.tencentmap.mapsdk.maps.model.PolygonOptions;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the map's state in memory: markers and shapes in lists, plus the camera, layer flags and
 * listeners that the app sets. Every camera change goes through setCamera. It first re-lays the
 * owning view's info windows, then calls the camera listener. Markers call infoWindowChanged when
 * their window changes; unless multiple windows are enabled, showing one hides every other.
 */
public class TencentMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinished(CameraPosition position);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapPoiClickListener {
        void onClicked(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);

        void onInfoWindowClickLocation(int width, int height, int x, int y);
    }

    private final MapView owner;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Object> overlays = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(39.9, 116.4), 10, 0, 0);
    boolean buildingEnabled = true;
    boolean handDrawMapEnabled;
    boolean trafficEnabled;
    boolean satelliteEnabled;
    private boolean multipleInfoWindows;
    OnCameraChangeListener cameraChangeListener;
    OnMapLoadedCallback mapLoadedCallback;
    OnMapClickListener mapClickListener;
    OnMapPoiClickListener poiClickListener;
    OnMarkerClickListener markerClickListener;
    InfoWindowAdapter infoWindowAdapter;
    OnInfoWindowClickListener infoWindowClickListener;
    private MyLocationStyle myLocationStyle;
    private LocationSource locationSource;

    TencentMap(MapView owner) {
        this.owner = owner;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this);
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options, overlays);
        overlays.add(polygon);
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, overlays);
        overlays.add(polyline);
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, overlays);
        overlays.add(circle);
        return circle;
    }

    /** The circles, polygons and polylines on the map. */
    public List<Object> getOverlays() {
        return overlays;
    }

    public void clear() {
        for (Marker marker : new ArrayList<>(markers)) {
            marker.remove();
        }
        overlays.clear();
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.apply(cameraPosition, owner.getWidth(), owner.getHeight()), true);
    }

    public void animateCamera(CameraUpdate update) {
        // Here the camera jumps at once through moveCamera and reports the change as finished in
        // the same call, unlike the real SDK, which moves the camera over time.
        moveCamera(update);
    }

    void setCamera(CameraPosition position, boolean finished) {
        cameraPosition = position;
        owner.layoutInfoWindows();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(position);
            if (finished) {
                cameraChangeListener.onCameraChangeFinished(position);
            }
        }
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Projection getProjection() {
        return new Projection(cameraPosition, owner.getWidth(), owner.getHeight());
    }

    public void setBuildingEnable(boolean enabled) {
        buildingEnabled = enabled;
    }

    public void setHandDrawMapEnable(boolean enabled) {
        handDrawMapEnabled = enabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void setSatelliteEnabled(boolean enabled) {
        satelliteEnabled = enabled;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapPoiClickListener(OnMapPoiClickListener listener) {
        poiClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void enableMultipleInfowindow(boolean enabled) {
        multipleInfoWindows = enabled;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** Called by a marker whose info window was shown, hidden or moved. */
    public void infoWindowChanged(Marker marker) {
        if (marker.isInfoWindowShown() && !multipleInfoWindows) {
            for (Marker other : markers) {
                if (other != marker && other.isInfoWindowShown()) {
                    other.hideInfoWindow();
                }
            }
        }
        owner.layoutInfoWindows();
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    /** The layer takes fixes from the location source while it is enabled; it draws none. */
    public void setMyLocationEnabled(boolean enabled) {
        if (locationSource == null) {
            return;
        }
        if (enabled) {
            // Each fix the source reports goes to this empty listener and is dropped, unlike the
            // real SDK, which moves its location marker to each fix.
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                }
            });
        } else {
            locationSource.deactivate();
        }
    }
}
