/*
 * Stand-in for the Tencent map SDK (an outside library that no registry serves; drawing maps
 * needs a device): it keeps the map's state, the markers, shapes and camera, that the app sets and
 * reads, draws nothing, and calls the app's listeners when the map is tapped or moved.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;

public class Marker {
    private final MarkerOptions options;
    private final TencentMap map;
    private LatLng position;
    private boolean infoWindowShown;
    private boolean clickable = true;
    private Object tag;
    private int zIndex;
    private TranslateAnimation animation;

    public Marker(MarkerOptions options, TencentMap map) {
        this.options = options;
        this.map = map;
        this.position = options.position;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public LatLng getPosition() {
        return position;
    }

    /** Where the icon stands when the marker's position is at the given point of the view. */
    public Rect getIconBounds(Point at) {
        Bitmap icon = options.icon == null ? null : options.icon.bitmap;
        int width = icon == null ? 0 : icon.getWidth();
        int height = icon == null ? 0 : icon.getHeight();
        int left = Math.round(at.x - options.anchorU * width);
        int top = Math.round(at.y - options.anchorV * height);
        return new Rect(left, top, left + width, top + height);
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        map.infoWindowChanged(this);
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        map.infoWindowChanged(this);
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public int getZIndex() {
        return zIndex;
    }

    public void setAnimation(TranslateAnimation animation) {
        this.animation = animation;
    }

    /** The marker reaches the animation's target when its duration has passed. */
    public void startAnimation() {
        final TranslateAnimation running = animation;
        if (running == null) {
            return;
        }
        if (running.listener != null) {
            running.listener.onAnimationStart();
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                position = running.target;
                map.infoWindowChanged(Marker.this);
                if (running.listener != null) {
                    running.listener.onAnimationEnd();
                }
            }
        }, running.duration);
    }

    public void remove() {
        infoWindowShown = false;
        map.infoWindowChanged(this);
        map.getMarkers().remove(this);
    }
}
