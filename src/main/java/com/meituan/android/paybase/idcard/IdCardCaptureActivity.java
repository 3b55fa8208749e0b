package com.meituan.android.paybase.idcard;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.meituan.android.paybase.R;
import com.meituan.android.paybase.common.analyse.AnalyseReporter;
import com.meituan.android.paybase.common.dialog.DialogFactory;
import com.meituan.android.paybase.idcard.utils.CustomColorHelper;
import com.meituan.android.paybase.idcard.utils.OcrParams;

/**
 * Takes the ID card's two sides, the portrait side first: each photo is confirmed on the preview
 * page, and the back's confirmation sends both to the ID card page.
 */
public class IdCardCaptureActivity extends OcrCaptureActivity {
    private static final int REQUEST_PREVIEW = 1;

    private int side;
    private String frontPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateCaptureState(0, CustomColorHelper.getPrimaryColor());
    }

    /** Shows which side (0 the portrait, 1 the emblem) is to be taken, the tip in this colour. */
    final void updateCaptureState(int side, int tipColor) {
        this.side = side;
        TextView tip = (TextView) findViewById(R.id.ocr_tip);
        tip.setText(side == 0 ? R.string.paybase__ocr_capture_front : R.string.paybase__ocr_capture_back);
        tip.setTextColor(tipColor);
    }

    @Override
    protected Bitmap processFrame(byte[] data) {
        if (!isPreviewStarted()) {
            startPreview(previewView.getWidth(), previewView.getHeight());
        }
        return cropFrame(data, 0, 0, 0, 0, false, (getRotation(cameraFacing) + rotationOffset) % 360);
    }

    @Override
    protected void openPreview(String filePath) {
        if (side == 0) {
            frontPath = filePath;
            OcrCapturePreviewActivity.launch(this, REQUEST_PREVIEW, filePath, 1, new String[]{filePath, null});
        } else {
            OcrCapturePreviewActivity.launch(this, REQUEST_PREVIEW, filePath, 1, new String[]{frontPath, filePath});
        }
    }

    @Override
    protected void onPhotosConfirmed(String[] paths, int type) {
        if (paths[paths.length - 1] == null) {
            // The portrait side is kept; the emblem side is next once the page is back.
            new Handler().post(CaptureStepRunnable.create(this, 1, CustomColorHelper.getPrimaryColor()));
        } else {
            super.onPhotosConfirmed(paths, type);
        }
    }

    @Override
    public void onBackPressed() {
        AnalyseReporter.logPageAction(getPageId(), "点击返回", OcrParams.getBizId(), OcrParams.getNeedHold());
        new DialogFactory.Builder(this)
                .setMessage("确认要退出拍摄吗？")
                .setLeftButton("取消", null)
                .setRightButton("退出", CaptureDialogCallback.create(this))
                .setRightButtonColor(CustomColorHelper.getPrimaryColor())
                .build().show();
    }

    final void onExitDialogClick(Dialog dialog) {
        finish();
    }

    @Override
    protected void onFlashChanged(int isFlashOn) {
    }

    @Override
    protected void onTorchChanged(boolean init) {
    }

    @Override
    protected int getCaptureType() {
        return 1;
    }
}
