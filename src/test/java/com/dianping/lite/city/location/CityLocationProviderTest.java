/*
 * Checks the states of the location provider. A request with a placed device and a running server
 * reaches STATE_RGC_READY with a named, located city, and a cancelled permission request ends in
 * STATE_LOCATE_FAILED. The first test builds a provider of its own, while the second uses the
 * app's.
 */
package com.dianping.lite.city.location;

import static com.dianping.lite.MainThread.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dianping.lite.Device;
import com.dianping.lite.MiniProgram;
import com.dianping.lite.LiteApplication;
import com.dianping.lite.data.LocationInfo;
import com.dianping.permission.PermissionHandleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import localserver.LocalApiServer;

@RunWith(RobolectricTestRunner.class)
public class CityLocationProviderTest {

    @Test
    public void theDeviceIsLocatedAndItsPlaceNamedByTheServer() throws Exception {
        LocalApiServer server = MiniProgram.serve();
        try {
            Device.placeAt(30.26, 120.16);

            Device.newLocator();
            // A new provider is used here rather than the app's shared locationService.
            LocationChangeEvent location = new CityLocationProvider();
            location.requestLocation();
            until(() -> location.getState() == CityLocationProvider.STATE_RGC_READY);
            assertEquals(CityLocationProvider.STATE_RGC_READY, location.getState());
            // The location arrives encoded and is decoded into a LocationInfo.
            LocationInfo info = location.getLocation().decode(LocationInfo.ARCHIVE_CREATOR);
            assertEquals("杭州", info.city.name);
            // The city's name comes from the server, and the city is marked as the located one.
            assertTrue(info.city.located);
            // The locate timeout (16 s) passes and the fix stands.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));
            assertEquals(CityLocationProvider.STATE_RGC_READY, location.getState());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aCancelledPermissionRequestEndsTheLocating() throws Exception {
        LocationChangeEvent location = LiteApplication.instance().locationService();
        // The request moves the state to STATE_LOCATING and starts the permission activity, which
        // the test then builds from the recorded intent.
        location.requestLocation();
        assertEquals(CityLocationProvider.STATE_LOCATING, location.getState());
        PermissionHandleActivity asked = Robolectric.buildActivity(PermissionHandleActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create().get();
        // Empty permission and result arrays are what Android delivers when the user cancels the
        // request.
        asked.onRequestPermissionsResult(323, new String[0], new int[0]);
        assertEquals(CityLocationProvider.STATE_LOCATE_FAILED, location.getState());
    }
}
