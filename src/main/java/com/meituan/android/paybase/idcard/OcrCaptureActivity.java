/*
 * Runs the camera for the ID card pages and turns one preview frame per shutter tap into a saved
 * JPEG. onResume opens the camera once permission is granted, and openCamera and surfaceCreated
 * attach the preview display in whichever order the camera and surface appear; onPause releases
 * everything. Each frame goes through the subclass's processFrame, which must call startPreview
 * once to enable the shutter and returns a photo only while a tap is pending. The saved file's
 * path goes to openPreview, and a confirmed result is routed on through onActivityResult and
 * onPhotosConfirmed.
 */
package com.meituan.android.paybase.idcard;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.dianping.imagemanager.utils.BitmapUtils;
import com.meituan.android.paybase.R;
import com.meituan.android.paybase.common.activity.PayBaseActivity;
import com.meituan.android.paybase.common.analyse.AnalyseReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The camera page of the ID card check. The camera is a device: its preview frames (NV21) go to
 * processFrame, which turns the frame after the shutter into the photo (cropFrame); that one is
 * kept as a JPEG in the OCR cache and handed to openPreview. A confirmed preview comes back with
 * the photos' paths, which go to the page of the photos' type (1 the card's sides, 2 the hand-held
 * photo) with this page's capture type.
 */
public abstract class OcrCaptureActivity extends PayBaseActivity implements Camera.PreviewCallback,
        SurfaceHolder.Callback, View.OnClickListener {
    /**
     * Request code of the camera permission; the answer arrives in onRequestPermissionsResult, not
     * in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 1;

    protected View topBar;
    protected View torchView;
    protected View flashView;
    protected View overlayView;
    protected SurfaceView previewView;
    protected View captureView;
    /**
     * The lens facing openCamera looks for, read on each open; getRotation picks its formula from
     * the facing passed to it.
     */
    protected int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /** Degrees added to the camera's own rotation of its frames. */
    protected int rotationOffset;

    private Camera camera;
    private int cameraId;
    /**
     * True between surfaceCreated and surfaceDestroyed, so openCamera knows whether the display
     * can be attached yet.
     */
    private boolean surfaceReady;
    private boolean previewStarted;
    /**
     * Set by a shutter tap and cleared when a frame becomes the photo or the camera is released;
     * cropFrame converts frames only while it is set.
     */
    private boolean captureRequested;
    private boolean torchOn;
    private boolean flashOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paybase__ocr_activity_capture);
        getTitleBar().hide();
        topBar = findViewById(R.id.ocr_top_bar);
        torchView = findViewById(R.id.ocr_torch);
        flashView = findViewById(R.id.ocr_flash);
        overlayView = findViewById(R.id.ocr_overlay);
        previewView = (SurfaceView) findViewById(R.id.ocr_preview);
        captureView = findViewById(R.id.ocr_capture);
        // The surface callbacks attach the camera's display when the surface appears after the
        // camera.
        previewView.getHolder().addCallback(this);
        // The shutter stays disabled until startPreview runs, so no tap can be queued before
        // frames can become photos.
        captureView.setEnabled(false);
        captureView.setOnClickListener(this);
        torchView.setOnClickListener(this);
        flashView.setOnClickListener(this);
        findViewById(R.id.ocr_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == captureView) {
            // The tap only flags the request; the photo is taken from a later preview frame in
            // onPreviewFrame.
            captureRequested = true;
        } else if (view == torchView) {
            setTorch(!torchOn);
        } else if (view == flashView) {
            setFlash(!flashOn);
        } else if (view.getId() == R.id.ocr_back) {
            onBackPressed();
        }
    }

    /** The photo a preview frame gives, or null while the page takes none. */
    protected abstract Bitmap processFrame(byte[] data);

    protected abstract void openPreview(String filePath);

    protected abstract void onFlashChanged(int isFlashOn);

    protected abstract void onTorchChanged(boolean init);

    /** What the photos' page is told they came from ("upload_card"). */
    protected abstract int getCaptureType();

    @Override
    protected void onResume() {
        super.onResume();
        // Without permission, the request's answer opens the camera instead.
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // An empty result array, as when the request is interrupted, counts as a refusal and
        // closes the page.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            Toast.makeText(this, "请允许使用相机", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void openCamera() {
        // Both onResume and the permission answer can call this for one visit; the second call
        // does nothing.
        if (camera != null) {
            return;
        }
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            cameraId = 0;
            // Scans from the highest id down, so the lowest id with the wanted facing wins; with
            // no match cameraId stays 0. Example: ids 0 back, 1 front, 2 back with back wanted
            // gives 2, then 0.
            for (int id = Camera.getNumberOfCameras() - 1; id >= 0; id--) {
                Camera.getCameraInfo(id, info);
                if (info.facing == cameraFacing) {
                    cameraId = id;
                }
            }
            camera = Camera.open(cameraId);
            camera.setPreviewCallback(this);
            // If the surface does not exist yet, surfaceCreated attaches it later.
            if (surfaceReady) {
                camera.setPreviewDisplay(previewView.getHolder());
            }
            camera.startPreview();
        } catch (Exception e) {
            AnalyseReporter.logException(e, "OcrCaptureActivity_open", null);
            releaseCamera();
            Toast.makeText(this, "相机打开失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /** Fits the camera's preview to a view of this size and lets the shutter take photos. */
    protected void startPreview(int width, int height) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = null;
        // Picks the supported size whose pixel count is closest to the view's; ties keep the size
        // listed first. Example: a 1080x1920 view (2,073,600 pixels) takes 1920x1080 (difference
        // 0) over 1280x720 (difference 1,152,000).
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (best == null || Math.abs(size.width * size.height - width * height)
                    < Math.abs(best.width * best.height - width * height)) {
                best = size;
            }
        }
        // The preview is stopped and restarted only when the size actually changes, since the
        // preview must be stopped before its size is changed.
        if (best != null && !best.equals(parameters.getPreviewSize())) {
            camera.stopPreview();
            parameters.setPreviewSize(best.width, best.height);
            camera.setParameters(parameters);
            camera.startPreview();
        }
        // Subclasses test this flag to call startPreview once per opened camera; releaseCamera
        // clears it.
        previewStarted = true;
        captureView.setEnabled(true);
    }

    protected boolean isPreviewStarted() {
        return previewStarted;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Bitmap photo = processFrame(data);
        // The flag is cleared before saving so one tap gives one photo; after a failed save the
        // user has to tap again.
        if (captureRequested && photo != null) {
            captureRequested = false;
            // Saved in the folder CleanOcrCacheService empties, named by nanoTime so successive
            // photos do not overwrite each other.
            File file = new File(CleanOcrCacheService.directory(this), "capture_" + System.nanoTime() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                AnalyseReporter.logException(e, "OcrCaptureActivity_save", null);
                Toast.makeText(this, "照片保存失败", Toast.LENGTH_SHORT).show();
                return;
            }
            openPreview(file.getAbsolutePath());
        }
    }

    /** How far the camera's frames are turned from the screen, in degrees. */
    protected int getRotation(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // The display's rotation index 0 to 3 becomes 0, 90, 180 or 270 degrees.
        int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
        if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front lenses are mirrored, so the sum is taken from 360. Example: orientation 270 on
            // an upright display gives (360 - 270) % 360 = 90.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Example for a back lens: orientation 90 on a display turned 90 gives (90 - 90 + 360) %
        // 360 = 0.
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * A preview frame in colour, turned by rotation degrees (mirrored first if asked) and cut by the
     * given margins of the turned frame; null while the shutter has asked for no photo, so the
     * frames in between are not turned into colours.
     */
    protected Bitmap cropFrame(byte[] data, int left, int top, int right, int bottom, boolean mirror, int rotation) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame size comes from the open camera's current preview size, so the camera must
        // still be open here.
        Bitmap frame = captureRequested ? BitmapUtils.fromNv21(data, size.width, size.height) : null;
        if (frame == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        if (mirror) {
            // Mirroring comes before the turn, so the margins refer to the mirrored and turned
            // picture.
            matrix.postScale(-1, 1);
        }
        matrix.postRotate(rotation);
        // Example: a 1920x1080 frame turned 90 degrees becomes 1080x1920, and margins of 100 on
        // every side then leave 880x1720.
        Bitmap turned = Bitmap.createBitmap(frame, 0, 0, size.width, size.height, matrix, true);
        return Bitmap.createBitmap(turned, left, top, turned.getWidth() - left - right, turned.getHeight() - top - bottom);
    }

    private void setTorch(boolean on) {
        // Torch and flash both set the camera's one flash mode; state, view and callback change
        // only when the camera accepts the mode.
        if (setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF)) {
            torchOn = on;
            torchView.setSelected(on);
            onTorchChanged(on);
        }
    }

    private void setFlash(boolean on) {
        if (setFlashMode(on ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF)) {
            flashOn = on;
            flashView.setSelected(on);
            onFlashChanged(on ? 1 : 0);
        }
    }

    private boolean setFlashMode(String mode) {
        if (camera == null) {
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();
        // A camera without flash reports null modes, and then nothing changes.
        if (parameters.getSupportedFlashModes() == null || !parameters.getSupportedFlashModes().contains(mode)) {
            return false;
        }
        parameters.setFlashMode(mode);
        camera.setParameters(parameters);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request's OK answer that carries data counts as a confirmation; the type defaults to
        // 1, the card's sides.
        if (resultCode == RESULT_OK && data != null) {
            onPhotosConfirmed(data.getStringArrayExtra("paths"), data.getIntExtra("type", 1));
        }
    }

    /** Sends the confirmed photos to their page, which takes them through onNewIntent. */
    protected void onPhotosConfirmed(String[] paths, int type) {
        Intent intent = new Intent(this, type == 2 ? PeopleOcrDemoActivity.class : IdCardOcrDemoActivity.class);
        intent.putExtra("upload_card", getCaptureType());
        intent.putExtra("paths", paths);
        // With these flags an existing instance of the target page is brought forward, pages above
        // it are closed, and it receives the intent through onNewIntent instead of a new instance
        // being made.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        try {
            // Attaches only if the camera is already open; otherwise openCamera does it.
            if (camera != null) {
                camera.setPreviewDisplay(holder);
            }
        } catch (IOException e) {
            AnalyseReporter.logException(e, "OcrCaptureActivity_surface", null);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open here; onPause releases it.
        surfaceReady = false;
    }

    @Override
    protected void onPause() {
        // The camera is given up on every pause and reopened by onResume.
        releaseCamera();
        super.onPause();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is removed first so no frame reaches processFrame while the camera is
            // stopped and released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // All state returns to its start, so after the next open startPreview has to enable the
        // shutter again and the toggles start from off.
        previewStarted = false;
        captureRequested = false;
        torchOn = false;
        flashOn = false;
        captureView.setEnabled(false);
    }
}
