/*
 * Tests a page map through the bridge: markers, callouts and map taps sent back to the page,
 * marker animation, shapes, the device location and the visible region. The map is taken from the
 * page's cover view so its markers, overlays, projection and camera can be read directly. The
 * until helper waits for work that finishes later, such as icon loading, layout and animation,
 * before anything is asserted.
 */
package com.meituan.mmp.lib.map;

import static com.dianping.lite.MainThread.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.lite.Device;
import com.dianping.lite.MiniProgram;
import com.dianping.lite.OnTheFirstPage;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.Circle;
import com.tencent.tencentmap.mapsdk.maps.model.Polygon;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** A page's map as the page's script reaches it through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class MapViewHandlerTest extends OnTheFirstPage {
    private JSONObject map() throws Exception {
        return new JSONObject().put("mapId", "shops").put("__mmp__viewId", page.getViewId());
    }

    /**
     * Returns only errMsg; tests that need other result fields call MiniProgram.call directly.
     */
    private String call(String method, JSONObject param, String callbackId) throws Exception {
        return MiniProgram.call(page, method, param, callbackId).getString("errMsg");
    }

    private String lastScript() {
        // String.valueOf turns a missing script into "null", so the contains check inside until
        // sees a string instead of throwing.
        return String.valueOf(shadowOf(page.getWebView()).getLastEvaluatedJavascript());
    }

    /**
     * A tap is a down and an up at the same point, 50 ms apart.
     */
    private void tap(View view, int x, int y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aMapWithAMarkerSendsTheTapsOnTheMarkerItsCalloutAndTheMapToThePage() throws Exception {
        JSONObject marker = new JSONObject().put("id", 7).put("latitude", 31.23).put("longitude", 121.47)
                .put("iconPath", "images/home.png").put("width", 30).put("height", 30).put("data", "{\"shop\":42}")
                .put("callout", new JSONObject().put("content", "Noodles").put("bgColor", "#ffffff"));
        assertEquals("insertMap:ok", call("insertMap", map().put("position", new JSONObject().put("left", 0).put("top", 0)
                .put("width", 300).put("height", 200)).put("centerLatitude", 31.23).put("centerLongitude", 121.47).put("scale", 14)
                .put("markers", new JSONArray().put(marker)), "1"));
        MMPMapView mapView = page.getCoverView("shops".hashCode()).getView(MMPMapView.class);
        final TencentMap map = mapView.getMap();
        // Waits until the marker has been added and the view has a width, before the projection
        // turns positions into screen points.
        until(() -> map.getMarkers().size() == 1 && mapView.getWidth() > 0);

        Point at = map.getProjection().toScreenLocation(map.getMarkers().get(0).getPosition());
        // Taps 5 pixels above the marker's projected point.
        tap(mapView.getChildAt(0), at.x, at.y - 5);
        assertEquals("HeraJSBridge.subscribeHandler(\"onMapMarkerClick\",{\"shop\":42}," + page.getViewId() + ")", lastScript());

        // The callout is expected as the first child of the map view's first child.
        TextView callout = (TextView) ((ViewGroup) mapView.getChildAt(0)).getChildAt(0);
        assertEquals("Noodles", callout.getText().toString());
        callout.performClick();
        assertEquals("HeraJSBridge.subscribeHandler(\"onMapCalloutTap\",{\"shop\":42}," + page.getViewId() + ")", lastScript());

        // A tap at (20,20), away from the marker, produces onMapClick with the map id and the
        // tapped latitude.
        tap(mapView.getChildAt(0), 20, 20);
        assertTrue(lastScript(), lastScript().startsWith("HeraJSBridge.subscribeHandler(\"onMapClick\",{\"mapId\":\"shops\",\"latitude\":31.2"));

        JSONObject centre = MiniProgram.call(page, "getMapCenterLocation", map(), "2");
        assertEquals(31.23, centre.getDouble("latitude"), 1e-6);
        assertEquals(121.47, centre.getDouble("longitude"), 1e-6);

        call("translateMapMarker", map().put("markerId", 7).put("keyFrames", new JSONArray().put(new JSONObject()
                .put("latitude", 31.24).put("longitude", 121.48).put("duration", 100))), "3");
        // The key frame lasts 100, so the test waits for the end event before checking the script
        // and the marker's new position.
        until(() -> lastScript().contains("mapMarkerTransAnimEnd"));
        assertEquals("HeraJSBridge.subscribeHandler(\"mapMarkerTransAnimEnd\",{\"markerId\":7,\"mapId\":\"shops\"}," + page.getViewId() + ")", lastScript());
        assertEquals(31.24, map.getMarkers().get(0).getPosition().latitude, 1e-6);
    }

    @Test
    public void shapesMarkersAndTheLocationFollowTheirRules() throws Exception {
        // Fixes the device location; showLocation then lets moveToMapLocation centre on (39.91,
        // 116.40).
        Device.placeAt(39.91, 116.40);
        assertEquals("mapInsert:ok", call("mapInsert", map().put("position", new JSONObject().put("width", 300).put("height", 200))
                .put("showLocation", true), "1"));
        MMPMapView mapView = page.getCoverView("shops".hashCode()).getView(MMPMapView.class);
        final TencentMap map = mapView.getMap();

        call("addMapCircles", map().put("circles", new JSONArray().put(new JSONObject().put("latitude", 39.9).put("longitude", 116.4)
                .put("radius", 100).put("color", "#ff0000").put("fillColor", "#00ff0080"))), "2");
        Circle circle = (Circle) map.getOverlays().get(0);
        assertEquals(Color.RED, circle.getOptions().strokeColor);
        // "#ff0000" gives Color.RED, and the eight-digit "#00ff0080" is read as RRGGBBAA, giving
        // 0x8000ff00 with its alpha moved to the front.
        assertEquals(0x8000ff00, circle.getOptions().fillColor);

        JSONObject corner = new JSONObject().put("latitude", 39.9).put("longitude", 116.4);
        JSONObject polygon = new JSONObject().put("points", new JSONArray().put(corner).put(corner).put(corner));
        // Across the two calls, three polygons and one empty entry are sent, yet exactly one
        // Polygon overlay is expected.
        call("addMapPolygons", map().put("polygons", new JSONArray().put(polygon).put(new JSONObject()).put(polygon)), "3");
        call("addMapPolygons", map().put("polygons", new JSONArray().put(polygon)), "4");
        int polygons = 0;
        for (Object overlay : map.getOverlays()) {
            polygons += overlay instanceof Polygon ? 1 : 0;
        }
        assertEquals(1, polygons);

        call("addMapMarkers", map().put("markers", new JSONArray().put(new JSONObject().put("id", 1)
                .put("latitude", 39.9).put("longitude", 116.4).put("iconPath", "images/home.png"))), "8");
        until(() -> map.getMarkers().size() == 1);
        // Marker 2 has no iconPath and is counted right after its call, without waiting; marker 1
        // is still there, so markers add up.
        call("addMapMarkers", map().put("markers", new JSONArray().put(new JSONObject().put("id", 2)
                .put("latitude", 39.8).put("longitude", 116.3))), "9");
        assertEquals(2, map.getMarkers().size());

        until(() -> mapView.getTag() != null);
        // Runs only after the map view has a tag, and the camera then targets the placed device
        // location.
        assertEquals("moveToMapLocation:ok", call("moveToMapLocation", map(), "5"));
        assertEquals(39.91, map.getCameraPosition().target.latitude, 0.01);
        assertEquals(116.40, map.getCameraPosition().target.longitude, 0.01);

        call("includeMapPoints", map().put("points", new JSONArray().put(new JSONObject().put("latitude", 30).put("longitude", 110))
                .put(new JSONObject().put("latitude", 31).put("longitude", 112))), "6");
        JSONObject region = MiniProgram.call(page, "getMapRegion", map(), "7");
        // The region must contain both included points: its southwest latitude is at most 30 and
        // its northeast longitude is at least 112.
        assertTrue(region.toString(), region.getJSONObject("southwest").getDouble("latitude") <= 30
                && region.getJSONObject("northeast").getDouble("longitude") >= 112);
    }
}
