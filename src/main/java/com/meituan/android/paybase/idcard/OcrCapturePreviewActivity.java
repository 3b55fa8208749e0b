/*
 * Shows a saved photo and lets the user keep or retake it. launch starts this page for a result
 * with the path to show plus the type and paths to hand back; confirming returns those two with
 * RESULT_OK, while retaking just finishes.
 */
package com.meituan.android.paybase.idcard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.meituan.android.paybase.R;
import com.meituan.android.paybase.common.activity.PayBaseActivity;

/**
 * Shows a photo just taken: "retake" goes back to the camera, "use" answers RESULT_OK with the
 * photos' paths ("paths") and their type ("type": 1 the card's sides, 2 the hand-held photo).
 */
public class OcrCapturePreviewActivity extends PayBaseActivity {

    /**
     * Only filePath is shown; type and paths return unchanged on confirmation, so the caller
     * decides here which paths the result carries.
     */
    public static void launch(Activity activity, int requestCode, String filePath, int type, String[] paths) {
        Intent intent = new Intent(activity, OcrCapturePreviewActivity.class);
        intent.putExtra("path", filePath);
        intent.putExtra("type", type);
        intent.putExtra("paths", paths);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paybase__ocr_activity_capture_preview);
        ((ImageView) findViewById(R.id.ocr_preview_image)).setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("path")));
        // Finishing without a result gives the caller RESULT_CANCELED, which the camera page
        // ignores, so shooting goes on.
        findViewById(R.id.ocr_retake).setOnClickListener(view -> finish());
        findViewById(R.id.ocr_confirm).setOnClickListener(view -> {
            Intent result = new Intent();
            result.putExtra("paths", getIntent().getStringArrayExtra("paths"));
            result.putExtra("type", getIntent().getIntExtra("type", 1));
            setResult(RESULT_OK, result);
            finish();
        });
    }
}
