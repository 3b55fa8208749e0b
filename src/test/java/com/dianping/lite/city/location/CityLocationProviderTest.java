package com.dianping.lite.city.location;

import static com.dianping.lite.MainThread.run;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.dianping.lite.LiteApplication;
import com.dianping.lite.data.LocationInfo;
import com.dianping.lite.service.ServiceFactory;
import com.dianping.permission.PermissionHandleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localserver.LocalApiServer;

@RunWith(RobolectricTestRunner.class)
public class CityLocationProviderTest {

    @Test
    public void theDeviceIsLocatedAndItsPlaceNamedByTheServer() throws Exception {
        LocalApiServer server = new LocalApiServer().start();
        try {
            ((ServiceFactory.MapiDebugHost) LiteApplication.instance().getService("mapi_debug")).setHost(server.host());
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(30.26);
            here.setLongitude(120.16);
            here.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

            // The locator is one per process and keeps the application it was made in; this test's
            // application gets its own, as a new process would.
            java.lang.reflect.Field locator = CityLocator.class.getDeclaredField("instance");
            locator.setAccessible(true);
            locator.set(null, null);
            LocationChangeEvent location = new CityLocationProvider();
            location.requestLocation();
            for (int i = 0; i < 40 && location.getState() != CityLocationProvider.STATE_RGC_READY; i++) {
                run(100);
            }
            assertEquals(CityLocationProvider.STATE_RGC_READY, location.getState());
            LocationInfo info = location.getLocation().decode(LocationInfo.ARCHIVE_CREATOR);
            assertEquals("杭州", info.city.name);
        } finally {
            server.stop();
        }
    }

    @Test
    public void aCancelledPermissionRequestEndsTheLocating() throws Exception {
        LocationChangeEvent location = LiteApplication.instance().locationService();
        location.requestLocation();
        assertEquals(CityLocationProvider.STATE_LOCATING, location.getState());
        PermissionHandleActivity asked = Robolectric.buildActivity(PermissionHandleActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create().get();
        asked.onRequestPermissionsResult(323, new String[0], new int[0]);
        assertEquals(CityLocationProvider.STATE_LOCATE_FAILED, location.getState());
    }
}
