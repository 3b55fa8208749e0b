/*
 * Walks the ID card capture flow across the demo, capture and preview screens, which talk only
 * through started intents, so each test takes the intent one screen recorded and builds the next
 * screen from it. Before each test a local API server is started, the camera permission is granted
 * and one back-facing camera is registered with the shadow camera. One test takes both sides,
 * returns their paths to the demo screen and expects the server's not-recognized dialog. Another
 * expects a customer without a real name to end with a fail result. The third takes a hand-held
 * photo and expects success forwarded to the demo screen.
 */
package com.meituan.android.paybase.idcard;

import static org.junit.Assert.assertArrayEquals;
import static com.dianping.lite.Views.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.dianping.lite.MainThread;
import com.dianping.lite.MiniProgram;
import com.meituan.android.paybase.R;
import com.meituan.android.paybase.dialog.DialogListeners;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import localserver.LocalApiServer;

/** The ID card check: both sides taken with the camera, sent, and answered not verified; the hand-held photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdCardOcrTest {
    private LocalApiServer server;

    @Before
    public void setUp() throws Exception {
        server = MiniProgram.serve();
        // Granted before any screen is built, so the capture screens open the camera without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registered as camera 0; takeAndConfirm later reads the camera the capture screen opened.
        ShadowCamera.addCameraInfo(0, back);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bothSidesAreTakenSentAndAnsweredNotVerified() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("meituanpayment://identify/idcard?bizId=B1&needHandIdPhoto=0&customerId=13800138000"));
        assertEquals(IdCardOcrDemoActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        ActivityController<IdCardOcrDemoActivity> controller = Robolectric.buildActivity(IdCardOcrDemoActivity.class, link).setup();
        IdCardOcrDemoActivity demo = controller.get();
        View start = demo.findViewById(R.id.start_capture);
        // The start button is enabled only after some later step, and a click before that would do
        // nothing, so the test polls until it is enabled.
        MainThread.until(start::isEnabled);
        start.performClick();
        // Chooses the take-photo option in the chooser dialog by its label.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照").performClick();
        Intent captureIntent = shadowOf(demo).getNextStartedActivity();
        assertEquals(IdCardCaptureActivity.class.getName(), captureIntent.getComponent().getClassName());

        IdCardCaptureActivity capture = Robolectric.buildActivity(IdCardCaptureActivity.class, captureIntent).setup().get();
        String[] sides = new String[2];
        // One capture screen takes both sides in turn; its tip must show the front prompt first
        // and switch to the back prompt after the first confirm.
        for (int side = 0; side < 2; side++) {
            assertEquals(demo.getString(side == 0 ? R.string.paybase__ocr_capture_front : R.string.paybase__ocr_capture_back),
                    ((TextView) capture.findViewById(R.id.ocr_tip)).getText().toString());
            sides[side] = takeAndConfirm(capture);
        }
        // After the second side, the capture screen starts the demo screen with the paths in the
        // order taken, front first.
        Intent photos = shadowOf(capture).getNextStartedActivity();
        assertEquals(IdCardOcrDemoActivity.class.getName(), photos.getComponent().getClassName());
        assertArrayEquals(sides, photos.getStringArrayExtra("paths"));

        // Delivers the paths to the already running demo screen, which then sends them off and
        // waits for the answer.
        controller.newIntent(photos);
        // The answer dialog is recognised by its type, because the chooser dialog shown earlier is
        // also a dialog.
        MainThread.until(() -> ShadowDialog.getLatestDialog() instanceof DialogListeners);
        Dialog answer = ShadowDialog.getLatestDialog();
        assertNotNull(withText(answer.getWindow().getDecorView(), "无法识别您的身份证，请重新上传"));
        // The retake button on the answer dialog must finish the demo screen.
        withText(answer.getWindow().getDecorView(), "重新拍摄").performClick();
        assertTrue(demo.isFinishing());
    }

    @Test
    public void aCustomerWithoutARealNameIsTurnedAway() throws Exception {
        // Only the customer differs from the first test's link, and that alone must make the
        // screen finish with a fail result.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("meituanpayment://identify/idcard?bizId=B1&customerId=13900139000"));
        IdCardOcrDemoActivity demo = Robolectric.buildActivity(IdCardOcrDemoActivity.class, link).setup().get();
        MainThread.until(demo::isFinishing);
        assertEquals("fail", shadowOf(demo).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void aHandHeldPhotoIsTakenSentAndTheCheckEndsWithSuccess() throws Exception {
        // The hand-held flow starts on its own demo screen, which is built with no link.
        ActivityController<PeopleOcrDemoActivity> controller = Robolectric.buildActivity(PeopleOcrDemoActivity.class).setup();
        controller.get().findViewById(R.id.start_capture).performClick();
        Intent captureIntent = shadowOf(controller.get()).getNextStartedActivity();
        PeopleCaptureActivity capture = Robolectric.buildActivity(PeopleCaptureActivity.class, captureIntent).setup().get();
        String photo = takeAndConfirm(capture);
        Intent photos = shadowOf(capture).getNextStartedActivity();
        assertArrayEquals(new String[]{photo}, photos.getStringArrayExtra("paths"));

        controller.newIntent(photos);
        // peek leaves the intent queued, so getNextStartedActivity below still returns it; the
        // wait ends only when a started intent carries the result.
        MainThread.until(() -> shadowOf(controller.get()).peekNextStartedActivity().hasExtra("result"));
        Intent result = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(IdCardOcrDemoActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("success", result.getStringExtra("result"));
    }

    /** Starts the preview, takes the next frame and confirms it on the preview page; the photo's path. */
    private static String takeAndConfirm(OcrCaptureActivity capture) throws Exception {
        // The camera field is private, so it is read by reflection; the capture screen must have
        // opened the camera during setup.
        java.lang.reflect.Field opened = OcrCaptureActivity.class.getDeclaredField("camera");
        opened.setAccessible(true);
        Camera camera = (Camera) opened.get(capture);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A YUV 4:2:0 preview frame takes one and a half bytes per pixel, for example 640 by 480
        // gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        // A frame before the shutter click shows the screen a running preview; the 50 ms run then
        // lets any posted work finish.
        shadowOf(camera).invokePreviewCallback(frame);
        MainThread.run(50);
        capture.findViewById(R.id.ocr_capture).performClick();
        // The frame after the click is the one the screen takes as the photo.
        shadowOf(camera).invokePreviewCallback(frame);
        Intent previewIntent = shadowOf(capture).getNextStartedActivityForResult().intent;
        OcrCapturePreviewActivity preview = Robolectric.buildActivity(OcrCapturePreviewActivity.class, previewIntent).setup().get();
        preview.findViewById(R.id.ocr_confirm).performClick();
        // Results between separately built activities are not delivered, so the preview's result
        // code and intent are passed back by hand.
        shadowOf(capture).receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        MainThread.run(100);
        // The photo path is read from the preview's request intent, and it must match the path the
        // capture screen later lists.
        return previewIntent.getStringExtra("path");
    }
}
