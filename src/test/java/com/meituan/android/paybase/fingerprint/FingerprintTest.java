/*
 * Runs the offline fingerprint screen against Robolectric's fingerprint manager shadow, which
 * setUp marks before each test as having hardware and one enrolled finger. Each test builds the
 * screen with or without its parameter extra, drives the shadow sensor to succeed or fail, and
 * checks the result code the screen finishes with. On success it also checks the verify result
 * map. Removing the enrolled finger shows the screen ending with its own code before any sensor
 * callback.
 */
package com.meituan.android.paybase.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;

import com.meituan.android.paybase.fingerprint.bean.VerifyFingerprintParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.HashMap;

/** The fingerprint screen against Robolectric's fingerprint sensor. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {
    private ShadowFingerprintManager sensor;

    @Before
    public void setUp() {
        // Extracting the shadow of the application's own service instance means these settings
        // reach the manager the screen will query.
        sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
    }

    private static ActivityController<OfflineVerifyFingerprintActivity> screen(boolean withParam) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfflineVerifyFingerprintActivity.class);
        if (withParam) {
            // The parameter is built from positional values; the tests depend only on whether it
            // is present.
            intent.putExtra("param", new VerifyFingerprintParam("pay", 1, "验证指纹支付", null, "付款 12.00 元"));
        }
        return Robolectric.buildActivity(OfflineVerifyFingerprintActivity.class, intent);
    }

    @Test
    public void aMatchingFingerIsReportedVerified() {
        OfflineVerifyFingerprintActivity activity = screen(true).setup().get();
        // Delivered through the callback the screen registered during setup, so the screen must
        // already be authenticating when setup returns.
        sensor.authenticationSucceeds();
        assertTrue(activity.isFinishing());
        assertEquals(10, shadowOf(activity).getResultCode());
        // The result extra is a serializable map; the string "1" under this key marks a pass.
        assertEquals("1", ((HashMap<?, ?>) shadowOf(activity).getResultIntent().getSerializableExtra("verifyResult")).get("is_fingerprint_verify_ok"));
    }

    @Test
    public void aWrongFingerNoFingerprintOrNoParamEndsWithItsCode() {
        OfflineVerifyFingerprintActivity activity = screen(true).setup().get();
        sensor.authenticationFails();
        assertEquals(13, shadowOf(activity).getResultCode());

        // A screen that finishes while it is created goes no further, as on a device.
        assertEquals(17, shadowOf(screen(false).create().get()).getResultCode());

        // With no enrolled finger, the next screen finishes during setup with 18, without any
        // sensor callback.
        sensor.setDefaultFingerprints(0);
        OfflineVerifyFingerprintActivity none = screen(true).setup().get();
        assertTrue(none.isFinishing());
        assertEquals(18, shadowOf(none).getResultCode());
    }
}
