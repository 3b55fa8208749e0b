/*
 * Stand-in for the Tencent map SDK (an outside library that no registry serves; drawing maps
 * needs a device): it keeps the map's state, the markers, shapes and camera, that the app sets and
 * reads, draws nothing, and calls the app's listeners when the map is tapped or moved.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

import java.util.List;

/** A shape on the map: its options as the app gave them, until it is removed. */
public class Overlay<T> {
    private final T options;
    private final List<Object> owner;

    Overlay(T options, List<Object> owner) {
        this.options = options;
        this.owner = owner;
    }

    public T getOptions() {
        return options;
    }

    public void remove() {
        owner.remove(this);
    }
}
