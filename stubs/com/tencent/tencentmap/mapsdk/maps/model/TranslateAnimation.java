/*
 * Stand-in for the Tencent map SDK (an outside library that no registry serves; drawing maps
 * needs a device): it keeps the map's state, the markers, shapes and camera, that the app sets and
 * reads, draws nothing, and calls the app's listeners when the map is tapped or moved.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

/** Moves a marker to the target when its duration has passed. */
public class TranslateAnimation {
    final LatLng target;
    long duration;
    AnimationListener listener;

    public TranslateAnimation(LatLng target) {
        this.target = target;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }
}
