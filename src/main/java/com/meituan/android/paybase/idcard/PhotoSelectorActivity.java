/*
 * Opens the system picker for images, collects the returned content URIs and copies each into the
 * OCR cache folder before answering. The count extra decides both whether several images may be
 * chosen and how many must come back; the type extra only changes the chooser's title. All work
 * happens in onActivityResult, which returns either every copied path or a cancellation.
 */
package com.meituan.android.paybase.idcard;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks the check's photos from the album: the system's picker is asked for images, and exactly
 * the number asked for, copied into the OCR cache, go back with result code 20 under "paths", with
 * "upload_card" 10 (the album). Another number closes with RESULT_CANCELED.
 */
public class PhotoSelectorActivity extends Activity {
    private static final String EXTRA_COUNT = "count";
    private static final String EXTRA_TYPE = "type";
    private static final int REQUEST_PICK = 1;

    /** type 1 asks for the ID card's two sides, 2 for the hand-held photo. */
    public static void launch(Activity activity, int requestCode, int count, int type) {
        Intent intent = new Intent(activity, PhotoSelectorActivity.class);
        intent.putExtra(EXTRA_COUNT, count);
        intent.putExtra(EXTRA_TYPE, type);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the picker was already started and its answer is still due, so it is not
        // started twice.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            // Multiple selection is allowed only when more than one photo is needed.
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getCount() > 1);
            startActivityForResult(Intent.createChooser(pick, getIntent().getIntExtra(EXTRA_TYPE, 1) == 2
                    ? "选择手持身份证照片" : "选择身份证正反面照片"), REQUEST_PICK);
        }
    }

    private int getCount() {
        return getIntent().getIntExtra(EXTRA_COUNT, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Uri> picked = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            // Several picked items arrive as ClipData; a single one may come only as the intent's
            // data.
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    picked.add(data.getClipData().getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                picked.add(data.getData());
            }
        }
        // The hint shows only when the user chose a wrong number of images; a cancelled pick
        // closes quietly.
        if (resultCode == RESULT_OK && picked.size() != getCount()) {
            Toast.makeText(this, "请选择" + getCount() + "张照片", Toast.LENGTH_SHORT).show();
        }
        // With a count of 0 an empty or cancelled pick matches, returning result 20 with no paths.
        if (picked.size() == getCount()) {
            // One failed copy cancels the whole result; files already copied stay in the cache
            // folder for CleanOcrCacheService.
            try {
                String[] paths = new String[picked.size()];
                for (int i = 0; i < paths.length; i++) {
                    paths[i] = copy(picked.get(i));
                }
                Intent result = new Intent();
                result.putExtra("paths", paths);
                result.putExtra("upload_card", 10);
                // Callers have to check for 20, not RESULT_OK.
                setResult(20, result);
            } catch (IOException e) {
                Toast.makeText(this, "照片读取失败", Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private String copy(Uri uri) throws IOException {
        File file = new File(CleanOcrCacheService.directory(this), "album_" + System.nanoTime() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            // openInputStream may return null; that becomes an IOException so the result is
            // cancelled.
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read reports the end of the stream.
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
        }
        return file.getAbsolutePath();
    }
}
