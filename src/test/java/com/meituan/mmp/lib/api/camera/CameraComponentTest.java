/*
 * Drives a page camera through the bridge against Robolectric's camera shadow: insert, take a
 * photo, start and stop a recording, then remove. The opened Camera object is read by reflection
 * so that a preview frame can be fed in by hand. Results are checked through errMsg, the returned
 * sizes and paths, and the cover view lookup.
 */
package com.meituan.mmp.lib.api.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;

import com.dianping.lite.MiniProgram;
import com.dianping.lite.OnTheFirstPage;
import com.meituan.mmp.lib.api.camera.view.CameraView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

/** A page's camera through the bridge, with the device camera that Robolectric stands in for. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraComponentTest extends OnTheFirstPage {

    /**
     * Builds a fresh parameter object on each call, so adding "type" for one operateCamera call
     * never leaks into the next.
     */
    private JSONObject camera() throws Exception {
        return new JSONObject().put("cameraId", "snap").put("__mmp__viewId", page.getViewId())
                .put("position", new JSONObject().put("width", 200).put("height", 150));
    }

    @Test
    public void aPhotoIsTakenFromTheCameraARecordingStartsAndStopsAndTheCameraIsRemoved() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A permission grant and a back-facing camera at index 0 have to exist before insertCamera
        // can open a camera.
        ShadowCamera.addCameraInfo(0, back);
        assertEquals("insertCamera:ok", MiniProgram.call(page, "insertCamera", camera(), "1").getString("errMsg"));
        CameraView view = page.getCoverView("snap".hashCode()).getView(CameraView.class);
        // The view's private "camera" field holds the opened Camera; the shadow needs it to
        // deliver a preview frame.
        java.lang.reflect.Field opened = CameraView.class.getDeclaredField("camera");
        opened.setAccessible(true);
        // Taking a photo fails before any preview frame has arrived.
        assertEquals("operateCamera:fail", MiniProgram.call(page, "operateCamera", camera().put("type", "takePhoto"), "1b").getString("errMsg"));
        // The buffer is sized for one 640x480 frame at 1.5 bytes per pixel, 640*480*3/2 = 460800
        // bytes, filled with mid grey; the photo then reports 640 by 480.
        byte[] grey = new byte[640 * 480 * 3 / 2];
        Arrays.fill(grey, (byte) 128);
        shadowOf((Camera) opened.get(view)).invokePreviewCallback(grey);

        JSONObject photo = MiniProgram.call(page, "operateCamera", camera().put("type", "takePhoto").put("quality", "low"), "2");
        assertEquals(640, photo.getInt("width"));
        assertEquals(480, photo.getInt("height"));
        assertTrue(hera.toFile(photo.getString("tempImagePath")).length() > 0);

        assertEquals("operateCamera:ok", MiniProgram.call(page, "operateCamera", camera().put("type", "startRecord"), "3").getString("errMsg"));
        assertTrue(view.isRecording());
        assertTrue(MiniProgram.call(page, "operateCamera", camera().put("type", "stopRecord"), "4").getString("tempVideoPath").startsWith("wdfile://tmp_"));
        // A second stopRecord fails once recording has already stopped.
        assertEquals("operateCamera:fail", MiniProgram.call(page, "operateCamera", camera().put("type", "stopRecord"), "5").getString("errMsg"));

        assertEquals("removeCamera:ok", MiniProgram.call(page, "removeCamera", camera(), "6").getString("errMsg"));
        // After removal, the hash-code lookup for "snap" finds no cover view.
        assertNull(page.getCoverView("snap".hashCode()));
    }
}
