/*
 * Turns a photo file into a smaller JPEG on a pool thread and reports back on the main thread. The
 * public compress calls onCompressStart at once on the caller's thread; the private compress then
 * reads the image's bounds, picks a sample size, decodes and writes the result. The failures
 * passed to onCompressFailure are the IOExceptions the private compress throws.
 */
package com.meituan.android.paybase.idcard.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.meituan.android.paybase.idcard.CleanOcrCacheService;
import com.sankuai.android.threadpool.ThreadPoolProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shrinks the ID card photos before their upload: a photo is read at the largest power-of-two
 * reduction whose longer side stays at least MAX_SIDE, and written as a JPEG into the OCR cache.
 */
public class ImageCompressor {
    /**
     * Example: a 4000x3000 photo gets sample size 2 (4000 / 4 = 1000 is below 1280) and decodes at
     * 2000x1500; a photo whose longer side is under 2560 keeps size 1.
     */
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 85;
    /**
     * One shared instance; it keeps the application context, so no activity is held.
     */
    private static ImageCompressor instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageCompressor(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ImageCompressor getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCompressor(context);
        }
        return instance;
    }

    public void compress(final String filePath, final CompressCallback callback) {
        callback.onCompressStart(filePath);
        ThreadPoolProvider.getExecutor().execute(() -> {
            try {
                String dest = compress(filePath);
                // Results are posted through mainHandler, so both callbacks run on the main thread
                // after onCompressStart.
                mainHandler.post(() -> callback.onCompressSuccess(filePath, dest));
            } catch (IOException e) {
                mainHandler.post(() -> callback.onCompressFailure(filePath, e));
            }
        });
    }

    private String compress(String filePath) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads only the size; for a file that is not an image the sizes are -1, the loop below
        // never runs and the full decode returns null.
        BitmapFactory.decodeFile(filePath, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (longer / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            throw new IOException("not an image: " + filePath);
        }
        File dest = new File(CleanOcrCacheService.directory(context), "compressed_" + System.nanoTime() + ".jpg");
        try (OutputStream out = new FileOutputStream(dest)) {
            // A failed encode is reported as an IOException, the same as a failed write.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out)) {
                throw new IOException("could not write " + dest);
            }
        }
        return dest.getAbsolutePath();
    }
}
