/*
 * Stand-in for the Tencent map SDK (an outside library that no registry serves; drawing maps
 * needs a device): it keeps the map's state, the markers, shapes and camera, that the app sets and
 * reads, draws nothing, and calls the app's listeners when the map is tapped or moved.
 */
package com.tencent.tencentmap.mapsdk.maps;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * The map's view: a tap hits the topmost marker icon under it or else the map, a drag moves the
 * camera, and shown info windows stand above their markers.
 */
public class MapView extends FrameLayout {
    private final TencentMap map = new TencentMap(this);
    private final List<View> infoWindows = new ArrayList<>();
    private boolean loaded;
    private boolean dragging;
    private float downX, downY, lastX, lastY;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TencentMap getMap() {
        return map;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The loaded callback fires the first time this view gets a nonzero size, since this stub
        // draws no map; the Tencent map SDK calls it only once the map itself has finished
        // loading.
        if (!loaded && w > 0 && h > 0) {
            loaded = true;
            if (map.mapLoadedCallback != null) {
                map.mapLoadedCallback.onMapLoaded();
            }
        }
        layoutInfoWindows();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                dragging |= Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (dragging && map.getUiSettings().scrollGesturesEnabled) {
                    CameraPosition camera = map.getCameraPosition();
                    map.setCamera(new CameraPosition(map.getProjection().fromScreenLocation(new Point(
                            Math.round(getWidth() / 2f - (x - lastX)), Math.round(getHeight() / 2f - (y - lastY)))),
                            camera.zoom, camera.tilt, camera.bearing), false);
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    tap(Math.round(x), Math.round(y));
                } else if (map.getUiSettings().scrollGesturesEnabled && map.cameraChangeListener != null) {
                    map.cameraChangeListener.onCameraChangeFinished(map.getCameraPosition());
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void tap(int x, int y) {
        Projection projection = map.getProjection();
        Marker hit = null;
        for (Marker marker : map.getMarkers()) {
            if (marker.isClickable() && marker.getIconBounds(projection.toScreenLocation(marker.getPosition())).contains(x, y)
                    && (hit == null || marker.getZIndex() >= hit.getZIndex())) {
                hit = marker;
            }
        }
        if (hit != null) {
            if (map.markerClickListener != null) {
                map.markerClickListener.onMarkerClick(hit);
            }
        } else if (map.mapClickListener != null) {
            map.mapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
        }
    }

    void layoutInfoWindows() {
        for (View view : infoWindows) {
            removeView(view);
        }
        infoWindows.clear();
        if (map.infoWindowAdapter == null) {
            return;
        }
        Projection projection = map.getProjection();
        for (final Marker marker : map.getMarkers()) {
            View view = marker.isInfoWindowShown() ? map.infoWindowAdapter.getInfoWindow(marker) : null;
            if (view == null) {
                continue;
            }
            view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            Point at = projection.toScreenLocation(marker.getPosition());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = at.x - view.getMeasuredWidth() / 2;
            params.topMargin = marker.getIconBounds(at).top - view.getMeasuredHeight();
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (map.infoWindowClickListener != null) {
                        map.infoWindowClickListener.onInfoWindowClick(marker);
                    }
                }
            });
            addView(view, params);
            infoWindows.add(view);
        }
    }

    /**
     * These lifecycle methods do nothing in this stub, unlike the Tencent map SDK, whose MapView
     * must be given the host's lifecycle calls to start, pause and free its map.
     */
    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
