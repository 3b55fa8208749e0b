/*
 * Shows the preview of a device camera, which it opens itself, inside a full-size SurfaceView and
 * takes photos or videos from it. Callers set facing, flash and JPEG quality, then call
 * startPreview. takePicture and startRecording only work while the camera that startPreview opened
 * is held. The camera, the recorder and the last preview frame are state shared by the preview,
 * capture and release paths. cameraListener hears errors from opening the camera or starting a
 * recording, and hears when the camera stops. captureListener hears photo and video results and
 * capture failures.
 */
package com.meituan.mmp.lib.api.camera.view;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.dianping.imagemanager.utils.BitmapUtils;
import com.meituan.mmp.lib.api.camera.params.CameraFacing;
import com.meituan.mmp.lib.api.camera.params.FlashMode;
import com.meituan.mmp.lib.api.camera.params.SessionType;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Stand-in for the camera library's view (the camera is a device): a page's camera, the device
 * camera's preview (android.hardware.Camera) in a surface. A photo is the camera's JPEG or, when the
 * camera hands back no JPEG data, its last preview frame as a JPEG; a video is recorded by
 * MediaRecorder into the file the caller names. The output is not cropped, and the scan area and
 * session type change nothing here.
 */
public class CameraView extends FrameLayout implements SurfaceHolder.Callback {
    private final SurfaceView surface;
    private Camera camera;
    private MediaRecorder recorder;
    private File videoFile;
    /**
     * Refreshed by the preview callback on every frame and null until the first frame arrives;
     * takePicture falls back to it when the camera gives no JPEG.
     */
    private byte[] lastFrame;
    private CameraFacing facing = CameraFacing.DEFAULT;
    private FlashMode flash = FlashMode.DEFAULT;
    /**
     * Used both as the camera's JPEG quality and as the compression quality for the preview-frame
     * fallback.
     */
    private int jpegQuality = 90;
    private boolean cropOutput;
    private ScanArea scanArea;
    private SessionType sessionType;
    private int pageId;
    private CameraListener cameraListener;
    private CameraListener captureListener;

    public CameraView(Context context) {
        super(context);
        surface = new SurfaceView(context);
        // Registered so that surfaceCreated can restart a preview when a held camera's surface
        // comes back.
        surface.getHolder().addCallback(this);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCropOutput(boolean cropOutput) {
        this.cropOutput = cropOutput;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public int getPageId() {
        return pageId;
    }

    public void setCameraListener(CameraListener listener) {
        cameraListener = listener;
    }

    public void setCaptureListener(CameraListener listener) {
        captureListener = listener;
    }

    public CameraFacing getFacing() {
        return facing;
    }

    /** Another facing opens the other camera at the next startPreview. */
    public void setFacing(CameraFacing facing) {
        // Setting the same facing keeps the open camera. A different facing closes it, and the
        // preview stays stopped until startPreview opens the other camera.
        if (this.facing != facing) {
            this.facing = facing;
            releaseCamera();
        }
    }

    public void setFlash(FlashMode flash) {
        this.flash = flash;
    }

    public void setScanArea(ScanArea scanArea) {
        this.scanArea = scanArea;
    }

    public void setSessionType(SessionType sessionType) {
        this.sessionType = sessionType;
    }

    public void setJpegQuality(int jpegQuality) {
        this.jpegQuality = jpegQuality;
        // With no open camera the value only takes effect when startPreview applies parameters.
        if (camera != null) {
            applyParameters();
        }
    }

    private void fail(int code, String message) {
        if (cameraListener != null) {
            cameraListener.onCameraError(new CameraError(code, message));
        }
    }

    /** Opens the camera of the chosen facing (or the first one) and starts its preview. */
    public void startPreview() {
        // Checked before every start, so a revoked permission is reported with code -2 even if a
        // camera is already held.
        if (getContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            fail(-2, "camera permission denied");
            return;
        }
        try {
            if (camera == null) {
                int chosen = -1;
                Camera.CameraInfo info = new Camera.CameraInfo();
                // Ids are scanned from highest to lowest. The first one seen is kept as a
                // fallback, and every id with the wanted facing then replaces it. With back=0 and
                // front=1: FRONT gives 1, BACK gives 0. Any facing other than FRONT asks for the
                // back camera.
                for (int id = Camera.getNumberOfCameras() - 1; id >= 0; id--) {
                    Camera.getCameraInfo(id, info);
                    if (chosen < 0 || info.facing == (facing == CameraFacing.FRONT
                            ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK)) {
                        chosen = id;
                    }
                }
                // Reached only when the device reports no cameras at all.
                if (chosen < 0) {
                    fail(-1, "no camera");
                    return;
                }
                camera = Camera.open(chosen);
                camera.setPreviewCallback(new Camera.PreviewCallback() {
                    @Override
                    public void onPreviewFrame(byte[] data, Camera camera) {
                        lastFrame = data;
                    }
                });
            }
            // Parameters are applied again on each start, so a flash mode set while the camera was
            // open takes effect here.
            applyParameters();
            camera.setPreviewDisplay(surface.getHolder());
            camera.startPreview();
        } catch (Exception e) {
            // Any failure drops the camera so that the next startPreview opens it again from
            // scratch.
            releaseCamera();
            fail(-1, String.valueOf(e.getMessage()));
        }
    }

    private void applyParameters() {
        Camera.Parameters parameters = camera.getParameters();
        // ON, AUTO and TORCH map to the matching camera mode; every other value, DEFAULT included,
        // maps to off.
        String mode = flash == FlashMode.ON ? Camera.Parameters.FLASH_MODE_ON : flash == FlashMode.AUTO
                ? Camera.Parameters.FLASH_MODE_AUTO : flash == FlashMode.TORCH ? Camera.Parameters.FLASH_MODE_TORCH
                : Camera.Parameters.FLASH_MODE_OFF;
        // A mode the device does not list, or a device with no flash-mode list, leaves the flash
        // setting untouched.
        if (parameters.getSupportedFlashModes() != null && parameters.getSupportedFlashModes().contains(mode)) {
            parameters.setFlashMode(mode);
        }
        parameters.setJpegQuality(jpegQuality);
        camera.setParameters(parameters);
    }

    /** A failed capture is told to the capture's listener, which answers the page. */
    private void failCapture(String message) {
        if (captureListener != null) {
            captureListener.onCameraError(new CameraError(-1, message));
        }
    }

    public void takePicture() {
        // This failure goes to captureListener, whereas a recording started without a camera
        // reports to cameraListener.
        if (camera == null) {
            failCapture("camera not started");
            return;
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera taken) {
                // The fallback decodes the last preview frame at the preview size reported by the
                // camera that took the picture.
                byte[] jpeg = data != null && data.length > 0 ? data : lastFrameAsJpeg(taken.getParameters().getPreviewSize());
                // Taking a picture stops the preview, so it is restarted before any result is
                // reported.
                taken.startPreview();
                if (jpeg == null) {
                    failCapture("no picture");
                } else if (captureListener != null) {
                    captureListener.onPhotoTaken(jpeg);
                }
            }
        });
    }

    /** The last NV21 preview frame, turned into colours and compressed. */
    private byte[] lastFrameAsJpeg(Camera.Size size) {
        // A null bitmap makes the caller report "no picture".
        Bitmap frame = BitmapUtils.fromNv21(lastFrame, size.width, size.height);
        if (frame == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, jpegQuality, out);
        return out.toByteArray();
    }

    public boolean isRecording() {
        return recorder != null;
    }

    public void startRecording(File file) {
        if (camera == null) {
            fail(-1, "camera not started");
            return;
        }
        try {
            // The camera must be unlocked before MediaRecorder can use it; stopRecorder locks it
            // back.
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.setPreviewDisplay(surface.getHolder().getSurface());
            recorder.prepare();
            recorder.start();
            // The file is remembered only after recording has actually started; onVideoSaved later
            // reports it.
            videoFile = file;
        } catch (Exception e) {
            // Releases a half-set-up recorder and relocks the camera so the preview can keep using
            // it.
            stopRecorder();
            fail(-1, String.valueOf(e.getMessage()));
        }
    }

    public void stopRecording() {
        if (recorder == null) {
            return;
        }
        try {
            // MediaRecorder.stop can throw a RuntimeException, for example when it is stopped
            // before any data is recorded. The recorder is released on both paths.
            recorder.stop();
            stopRecorder();
            if (captureListener != null) {
                captureListener.onVideoSaved(videoFile);
            }
        } catch (RuntimeException e) {
            stopRecorder();
            failCapture(String.valueOf(e.getMessage()));
        }
    }

    /**
     * Clearing the recorder before relocking makes isRecording false. A second call is a no-op, so
     * releaseCamera and the error paths can all call it.
     */
    private void stopRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
            camera.lock();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            stopRecorder();
            // The preview callback is removed first so no frame reaches lastFrame from a camera
            // that is being released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only a camera that is still held is restarted; a released or never-opened camera waits
        // for an explicit startPreview.
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // onCameraStop is sent only when an open camera was actually released.
        if (camera != null) {
            releaseCamera();
            if (cameraListener != null) {
                cameraListener.onCameraStop();
            }
        }
    }
}
