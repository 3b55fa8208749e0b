package com.meituan.mmp.lib.api.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;

import com.meituan.mmp.lib.PageHost;
import com.meituan.mmp.lib.api.camera.params.CameraFacing;
import com.meituan.mmp.lib.api.camera.params.FlashMode;
import com.meituan.mmp.lib.api.camera.params.SessionType;
import com.meituan.mmp.lib.api.camera.view.CameraError;
import com.meituan.mmp.lib.api.camera.view.CameraListener;
import com.meituan.mmp.lib.api.camera.view.CameraView;
import com.meituan.mmp.lib.api.camera.view.ScanArea;
import com.meituan.mmp.lib.bridge.PageBridge;
import com.meituan.mmp.lib.config.AppConfig;
import com.meituan.mmp.lib.page.view.CoverViewWrapper;
import com.meituan.mmp.lib.page.view.PageViewComponent;
import com.meituan.mmp.lib.util.DisplayUtils;
import com.meituan.mmp.lib.util.FileUtils;
import com.meituan.mmp.lib.util.StreamUtils;
import com.meituan.mmp.main.IApiCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraComponent extends PageViewComponent {
    /**
     * Supplies the directory where photo and video scratch files are written.
     */
    private AppConfig config;
    /**
     * Sends camera events not tied to an API call, such as a saved video or a camera stop, to the
     * page.
     */
    private PageBridge bridge;

    public CameraComponent(Context context, PageHost service, PageBridge bridge, AppConfig config) {
        super(context, service);
        this.config = config;
        this.bridge = bridge;
    }

    /**
     * Together with the page view id, this key finds the camera's cover view; it comes from the
     * cameraId parameter.
     */
    @Override
    protected String getViewKey(JSONObject param) {
        return param.optString("cameraId");
    }

    /**
     * Builds the view with cropped output enabled; createView delegates here, so a subclass can
     * override this to configure the CameraView differently.
     */
    protected CameraView createCameraView(JSONObject param) {
        CameraView cameraView = new CameraView(getContext());
        cameraView.setCropOutput(true);
        return cameraView;
    }

    @Override
    protected View createView(JSONObject param) {
        return createCameraView(param);
    }

    /**
     * Every API of this component, removeCamera included, asks only for the camera permission,
     * whatever the parameters.
     */
    @Override
    public String[] getPermissions(String api, JSONObject param) {
        return new String[]{"android.permission.CAMERA"};
    }

    @Override
    public String[] getApiNames() {
        return new String[]{"insertCamera", "updateCamera", "removeCamera", "operateCamera"};
    }

    /**
     * Names outside getApiNames match no branch, so the callback is not called.
     */
    @Override
    public void invoke(String api, JSONObject param, IApiCallback callback) {
        if ("insertCamera".equals(api)) {
            insertOrUpdateCamera(param, callback, false);
        } else if ("updateCamera".equals(api)) {
            insertOrUpdateCamera(param, callback, true);
        } else if ("operateCamera".equals(api)) {
            operateCamera(param, callback);
        } else if ("removeCamera".equals(api)) {
            removeView2(param, callback);
        }
    }

    /**
     * Insert fails if a cover view already exists for this view id and cameraId; update fails
     * unless one exists and holds a CameraView. Both paths then apply facing, flash and scan area,
     * set a video session, start the preview and report success with no data, so an update also
     * calls startPreview again.
     */
    private void insertOrUpdateCamera(final JSONObject param, final IApiCallback callback, boolean isUpdate) {
        final String cameraId = getViewKey(param);
        final int hostViewId = getViewId(param);
        CoverViewWrapper cvw = findCoverView(hostViewId, cameraId);
        CameraView cameraView;
        if (isUpdate) {
            if (cvw == null) {
                callback.onFail();
                return;
            }
            cameraView = cvw.getView(CameraView.class);
            if (cameraView == null) {
                callback.onFail();
                return;
            }
            // The cover view is updated from the same parameters before the camera settings below
            // are applied.
            updateView(param, cameraId);
        } else {
            if (cvw != null) {
                callback.onFail();
                return;
            }
            cameraView = (CameraView) insertView(hostViewId, param);
            if (cameraView == null) {
                callback.onFail();
                return;
            }
            // The page id is stored on the view, and the listener reads it back each time an event
            // fires.
            cameraView.setPageId(hostViewId);
            final CameraView finalCameraView = cameraView;
            // Installed only on insert; these events reach the page through the bridge, not the
            // callback of the call that created the view.
            cameraView.setCameraListener(new CameraListener() {
                @Override
                public void onVideoSaved(final File video) {
                    JSONObject result = buildVideoResult(video);
                    bridge.onPageEvent("onCameraVideoTaken", result.toString(), finalCameraView.getPageId());
                }

                @Override
                public void onCameraStop() {
                    bridge.onPageMessage("onCameraStop", new JSONObject(), finalCameraView.getPageId());
                }

                @Override
                public void onCameraError(final CameraError exception) {
                    // Only error code -2 is forwarded, as onCameraNeedAuthCancel; other errors are
                    // not reported to the page.
                    if (exception.getCode() == -2) {
                        bridge.onPageMessage("onCameraNeedAuthCancel", null, finalCameraView.getPageId());
                    }
                }
            });
        }

        // A missing devicePosition means back; any other value than "back", such as "front",
        // selects the front camera. Facing is set only when it differs from the current one.
        String position = param.optString("devicePosition", "back");
        String flashType = param.optString("flash", "");
        if ("back".equals(position)) {
            if (cameraView.getFacing() == CameraFacing.FRONT) {
                cameraView.setFacing(CameraFacing.BACK);
            }
        } else {
            if (cameraView.getFacing() == CameraFacing.BACK) {
                cameraView.setFacing(CameraFacing.FRONT);
            }
        }
        // Only "off", "on" and "auto" change the flash; an empty or unknown value keeps the
        // current mode, so an update without flash leaves it as it was.
        if ("off".equals(flashType)) {
            cameraView.setFlash(FlashMode.OFF);
        } else if ("on".equals(flashType)) {
            cameraView.setFlash(FlashMode.ON);
        } else if ("auto".equals(flashType)) {
            cameraView.setFlash(FlashMode.AUTO);
        }
        // scanArea holds four dp values, and only the third and fourth reach the ScanArea as width
        // and height. For [10, 20, 200, 100] the area is built from 200 dp and 100 dp converted to
        // px, while 10 and 20 are converted but not kept. Missing entries read as 0 through
        // optInt.
        JSONArray paddings = param.optJSONArray("scanArea");
        if (paddings != null) {
            DisplayUtils.dpToPxInt(paddings.optInt(0));
            DisplayUtils.dpToPxInt(paddings.optInt(1));
            int width = DisplayUtils.dpToPxInt(paddings.optInt(2));
            int height = DisplayUtils.dpToPxInt(paddings.optInt(3));
            cameraView.setScanArea(new ScanArea(width, height));
        }
        // Set on every insert and update, so the session is video whatever the parameters say.
        cameraView.setSessionType(SessionType.VIDEO);
        cameraView.startPreview();

        callback.onSuccess(null);
    }

    /**
     * Finds the view the same way updateCamera does and fails when there is none. The type
     * parameter, "nop" when missing, selects the action, and a type matching no case returns
     * without calling the callback.
     */
    private void operateCamera(JSONObject param, final IApiCallback callback) {
        String cameraId = getViewKey(param);
        CoverViewWrapper cvw = findCoverView(getViewId(param), cameraId);
        CameraView cameraView = cvw == null ? null : cvw.getView(CameraView.class);
        if (cameraView == null) {
            callback.onFail();
            return;
        }
        String type = param.optString("type", "nop");
        switch (type) {
            case "takePhoto":
                // Set before takePicture so that this call's callback receives the photo or the
                // failure.
                cameraView.setCaptureListener(new CameraListener() {
                    @Override
                    public void onPhotoTaken(byte[] bytes) {
                        // The timestamped file is only a scratch name; deleting it first clears
                        // any leftover file of that name before the bytes are written.
                        File path = new File(config.getAppLibDir(getContext()), "tmp_mmp_camera_photo_" + System.currentTimeMillis());
                        path.delete();
                        FileUtils.writeBytes(bytes, path.getAbsolutePath());
                        File newPath = new File(path.getParentFile(), "tmp_" + FileUtils.getFileHash(path) + ".jpg");
                        path.renameTo(newPath);
                        String uri = "wdfile://" + newPath.getName();
                        JSONObject result = new JSONObject();
                        // inJustDecodeBounds makes BitmapFactory read only the image header,
                        // filling outWidth and outHeight without allocating a bitmap.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                        try {
                            result.put("tempImagePath", uri);
                            result.put("width", options.outWidth);
                            result.put("height", options.outHeight);
                        } catch (JSONException ignored) {
                        }
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onCameraError(final CameraError exception) {
                        callback.onFail();
                    }
                });
                // low, normal and high map to JPEG quality 80, 90 and 100; an absent or other
                // value leaves the quality already set on the view.
                if (param.has("quality")) {
                    switch (param.optString("quality")) {
                        case "low":
                            cameraView.setJpegQuality(80);
                            break;
                        case "normal":
                            cameraView.setJpegQuality(90);
                            break;
                        case "high":
                            cameraView.setJpegQuality(100);
                            break;
                    }
                }
                cameraView.takePicture();
                break;
            case "startRecord":
                // A second startRecord while recording succeeds without starting a new file.
                if (cameraView.isRecording()) {
                    callback.onSuccess(null);
                    return;
                }
                // Recording goes to a timestamped scratch file, which buildVideoResult renames
                // once the video is saved.
                File tempFile = new File(config.getAppLibDir(getContext()), "tmp_mmp_camera_video_" + System.currentTimeMillis());
                tempFile.delete();
                cameraView.startRecording(tempFile);
                callback.onSuccess(null);
                break;
            case "stopRecord":
                // The listener is set before stopRecording so the saved file reaches this call's
                // callback; stopping when not recording fails at once.
                if (cameraView.isRecording()) {
                    cameraView.setCaptureListener(new CameraListener() {
                        @Override
                        public void onVideoSaved(final File video) {
                            JSONObject result = buildVideoResult(video);
                            callback.onSuccess(result);
                        }

                        @Override
                        public void onCameraError(final CameraError exception) {
                            callback.onFail();
                        }
                    });
                    cameraView.stopRecording();
                } else {
                    callback.onFail();
                }
                break;
        }
    }

    /**
     * Renames the video to tmp_ plus FileUtils.getFileHash of it plus .mp4, and names the
     * thumbnail by swapping .mp4 for .jpg, so tmp_h.mp4 gets tmp_h.jpg in the same directory.
     * tempThumbPath is added only when the thumbnail was written, and exceptions are swallowed, so
     * the result can hold fewer keys. Serves both the insert page event and the stopRecord
     * callback.
     */
    private JSONObject buildVideoResult(File video) {
        File newPath = new File(video.getParentFile(), "tmp_" + FileUtils.getFileHash(video) + ".mp4");
        video.renameTo(newPath);
        File thumbPath = new File(newPath.getParentFile(), newPath.getName().replace(".mp4", ".jpg"));
        String uri = "wdfile://" + newPath.getName();
        JSONObject result = new JSONObject();
        try {
            result.put("tempVideoPath", uri);
            if (saveVideoThumbnail(getContext(), Uri.fromFile(newPath), thumbPath)) {
                result.put("tempThumbPath", "wdfile://" + thumbPath.getName());
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Takes the frame MediaMetadataRetriever.getFrameAtTime picks when given no time and writes it
     * as JPEG at quality 90 to thumbPath. Any exception, a null frame included, yields false, and
     * the finally block closes the stream and releases the retriever on both outcomes.
     */
    private boolean saveVideoThumbnail(Context context, Uri uri, File thumbPath) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        FileOutputStream fos = null;
        try {
            retriever.setDataSource(context, uri);
            Bitmap bitmap = retriever.getFrameAtTime();
            fos = new FileOutputStream(thumbPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            return true;
        } catch (Exception ex) {
            return false;
        } finally {
            StreamUtils.closeQuietly(fos);
            retriever.release();
        }
    }
}
