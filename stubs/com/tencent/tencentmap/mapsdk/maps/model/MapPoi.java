/*
 * Stand-in for the Tencent map SDK (an outside library that no registry serves; drawing maps
 * needs a device): it keeps the map's state, the markers, shapes and camera, that the app sets and
 * reads, draws nothing, and calls the app's listeners when the map is tapped or moved.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

/** A named place of the map's own; this map shows none, so none is ever tapped. */
public class MapPoi {
    private final String name;
    private final LatLng position;

    public MapPoi(String name, LatLng position) {
        this.name = name;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public LatLng getPosition() {
        return position;
    }
}
