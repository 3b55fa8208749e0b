/*
 * Opens the map screen through the mini-program's openLocation and chooseLocation APIs.
 * Robolectric only records the activities an app starts, so each test builds MapActivity itself
 * from the recorded intent. For chooseLocation, the test also hands the map's result back to the
 * calling activity and reads the JavaScript sent to the page.
 */
package com.dianping.lite.city;

import static com.dianping.lite.MainThread.run;
import static com.dianping.lite.MainThread.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dianping.lite.MiniProgram;
import com.dianping.lite.R;
import com.meituan.mmp.lib.HeraActivity;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    @Test
    public void openLocationShowsThePlaceOnTheMapAndNavigatesThere() throws Exception {
        HeraActivity hera = MiniProgram.open();
        MiniProgram.bridge(hera.getPages().get(0)).invoke("openLocation", new JSONObject().put("latitude", 30.27)
                .put("longitude", 120.15).put("name", "西湖").put("address", "杭州西湖区").toString(), "1");
        run(100);
        // The map is built from the intent the page started, so it shows exactly what openLocation
        // passed.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, shadowOf(hera).getNextStartedActivity()).setup().get();
        assertEquals("西湖", ((TextView) map.findViewById(R.id.shop_name)).getText().toString());
        assertEquals("杭州西湖区", ((TextView) map.findViewById(R.id.shop_address)).getText().toString());
        // The first marker sits on the given coordinates, with no conversion.
        LatLng marker = ((MapView) map.findViewById(R.id.map)).getMap().getMarkers().get(0).getPosition();
        assertEquals(30.27, marker.latitude, 1e-9);
        assertEquals(120.15, marker.longitude, 1e-9);

        map.findViewById(R.id.daohang).performClick();
        Intent navigation = shadowOf(map).getNextStartedActivity();
        // The map's mars coordinates go to the map app as GPS ones: about 2 x 10^-3 north, 5 x 10^-3 west here.
        String[] gps = navigation.getData().getSchemeSpecificPart().split("\\?")[0].split(",");
        // These are checked to 1e-4 only, since the converted values are not round.
        assertEquals(30.2723, Double.parseDouble(gps[0]), 1e-4);
        assertEquals(120.1453, Double.parseDouble(gps[1]), 1e-4);
    }

    @Test
    public void chooseLocationAnswersWhenTheMapCloses() throws Exception {
        HeraActivity hera = MiniProgram.open();
        MiniProgram.bridge(hera.getPages().get(0)).invoke("chooseLocation", "{}", "c1");
        run(100);
        // chooseLocation starts the map for a result, so its answer waits until that result comes
        // back.
        Intent map = shadowOf(hera).getNextStartedActivityForResult().intent;
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // A cancelled map with no data answers callback c1 with chooseLocation:fail.
        shadowOf(hera).receiveResult(map, android.app.Activity.RESULT_CANCELED, null);
        run(100);
        String answer = shadowOf(hera.getPages().get(0).getWebView()).getLastEvaluatedJavascript();
        assertEquals("HeraJSBridge.invokeCallbackHandler(\"c1\",{\"errMsg\":\"chooseLocation:fail\"})", answer);
    }

    @Test
    public void aTappedPlaceIsChosenThoughAnotherApiRanMeanwhile() throws Exception {
        HeraActivity hera = MiniProgram.open();
        MiniProgram.bridge(hera.getPages().get(0)).invoke("chooseLocation", "{}", "c1");
        run(100);
        Intent open = shadowOf(hera).getNextStartedActivityForResult().intent;
        // A second API call, with id c2, is made while the map is open; the chosen place must
        // still go to c1.
        MiniProgram.bridge(hera.getPages().get(0)).invoke("getCity", "{}", "c2");
        MapActivity map = Robolectric.buildActivity(MapActivity.class, open).setup().visible().get();
        MapView mapView = map.findViewById(R.id.map);
        // Touches are only dispatched once the map has been laid out with a width.
        until(() -> mapView.getWidth() > 0);
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at (20, 20) make a tap, which places a marker wherever the
        // map puts it; that marker's position is the expected answer.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        LatLng tapped = mapView.getMap().getMarkers().get(0).getPosition();

        // The map's own result code and intent are passed back, as Android would pass them.
        shadowOf(hera).receiveResult(open, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        run(100);
        String script = shadowOf(hera.getPages().get(0).getWebView()).getLastEvaluatedJavascript();
        String prefix = "HeraJSBridge.invokeCallbackHandler(\"c1\",";
        assertTrue(script, script.startsWith(prefix));
        // The JSON lies between the prefix and the closing parenthesis.
        JSONObject answer = new JSONObject(script.substring(prefix.length(), script.length() - 1));
        assertEquals("chooseLocation:ok", answer.getString("errMsg"));
        assertEquals(tapped.latitude, answer.getDouble("latitude"), 1e-9);
        assertEquals(tapped.longitude, answer.getDouble("longitude"), 1e-9);
    }
}
