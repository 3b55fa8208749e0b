/*
 * Stand-in for the Tencent map SDK (an outside library that no registry serves; drawing maps
 * needs a device): it keeps the map's state, the markers and the camera, that the app sets and
 * reads, and draws nothing.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

public class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
