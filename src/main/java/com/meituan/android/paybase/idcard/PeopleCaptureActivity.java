/*
 * Camera screen built on OcrCaptureActivity: it adjusts the shared capture controls, keeps the
 * preview started, turns each frame into an uncropped bitmap with the right rotation and
 * mirroring, and hands the saved file to OcrCapturePreviewActivity.
 */
package com.meituan.android.paybase.idcard;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.meituan.android.paybase.common.analyse.AnalyseReporter;
import com.meituan.android.paybase.idcard.utils.OcrParams;

public class PeopleCaptureActivity extends OcrCaptureActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        topBar.setVisibility(View.GONE);
        torchView.setVisibility(View.VISIBLE);
        flashView.setVisibility(View.GONE);
        // #66000000 is black at alpha 0x66, roughly 40% opaque.
        overlayView.setBackgroundColor(Color.parseColor("#66000000"));
    }

    @Override
    protected Bitmap processFrame(byte[] data) {
        // This is posted to the main looper for every frame; the guards in startPreviewIfReady
        // make repeat posts do nothing once the preview runs.
        new Handler(Looper.getMainLooper()).post(this::startPreviewIfReady);
        int rotation = getRotation(cameraFacing);
        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Zero margins keep the whole frame, and only the front camera is mirrored. The sum
            // wraps at 360: for example, rotation 270 plus offset 180 gives 90.
            return cropFrame(data, 0, 0, 0, 0, true, (rotation + rotationOffset) % 360);
        } else {
            return cropFrame(data, 0, 0, 0, 0, false, (rotation + rotationOffset) % 360);
        }
    }

    /**
     * 开启相机预览
     */
    final void startPreviewIfReady(){
        if (isFinishing() || destroyed || isPreviewStarted()) return;
        // Uses previewView's size as it stands on the main thread at this moment.
        startPreview(previewView.getWidth(), previewView.getHeight());
    }

    @Override
    protected void openPreview(String filePath) {
        OcrCapturePreviewActivity.launch(this, 1, filePath, 2, new String[]{filePath});
    }

    @Override
    public void onBackPressed() {
        AnalyseReporter.logPageAction(getPageId(), "点击返回", OcrParams.getBizId(), OcrParams.getNeedHold());
        // Back does not call super and does not finish this screen; it launches
        // PeopleOcrDemoActivity instead.
        PeopleOcrDemoActivity.launch(this);
    }

    @Override
    protected void onFlashChanged(int isFlashOn) {
    }

    @Override
    protected void onTorchChanged(boolean init) {
    }

    @Override
    protected int getCaptureType() {
        return 10;
    }
}
