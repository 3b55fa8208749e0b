package com.meituan.android.paybase.idcard;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.sankuai.android.threadpool.ThreadPoolProvider;

import java.io.File;

/**
 * Deletes the ID card check's photos (captured, picked and compressed), which the check's pages
 * keep in one cache folder, once the check's page closes.
 */
public class CleanOcrCacheService extends Service {

    /** The folder the check's photos are kept in, made when missing. */
    public static File directory(Context context) {
        File directory = new File(context.getCacheDir(), "ocr");
        directory.mkdirs();
        return directory;
    }

    /** The folder this service empties. */
    protected File folder() {
        return directory(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        ThreadPoolProvider.getExecutor().execute(() -> {
            File[] files = folder().listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
            stopSelf(startId);
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
