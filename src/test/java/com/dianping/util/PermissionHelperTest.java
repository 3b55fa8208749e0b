/*
 * Asks PermissionHelper for the two location permissions under request code 323 and checks how the
 * answer reaches the callback. When the permissions aren't granted, the helper starts
 * PermissionHandleActivity and passes on the answer given to that screen. When both are granted,
 * no screen starts and the callback hears two grants at once.
 */
package com.dianping.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dianping.permission.PermissionHandleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * The callback stores its arguments here; JUnit makes a new instance for each test, so each
     * test starts with both fields null.
     */
    private String[] answeredPermissions;
    private int[] answeredResults;

    private final PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The helper must hand back the caller's request code unchanged.
            assertEquals(323, requestCode);
            answeredPermissions = permissions;
            answeredResults = grantResults;
        }
    };

    @Test
    public void deniedPermissionsAreAskedForAndAnsweredInRequestOrder() {
        Application app = RuntimeEnvironment.getApplication();
        PermissionHelper.getInstance().requestPermissions(app, 323, LOCATION, new String[]{"定位", ""}, callback);

        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionHandleActivity.class.getName(), asked.getComponent().getClassName());
        PermissionHandleActivity screen = Robolectric.buildActivity(PermissionHandleActivity.class, asked).create().get();
        // The screen is only created, not shown, and the result is fed to it directly with mixed
        // answers so that their order can be checked.
        screen.onRequestPermissionsResult(323, LOCATION, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});

        assertArrayEquals(LOCATION, answeredPermissions);
        assertArrayEquals(new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}, answeredResults);
    }

    @Test
    public void grantedPermissionsAreAnsweredAtOnce() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(LOCATION);
        PermissionHelper.getInstance().requestPermissions(app, 323, LOCATION, new String[]{"定位", ""}, callback);

        // No screen starts, so the callback has already run by the time the next assertions
        // execute.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertArrayEquals(LOCATION, answeredPermissions);
        assertArrayEquals(new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}, answeredResults);
    }
}
