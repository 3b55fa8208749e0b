/*
 * Registers itself on the main looper's handler for changes anywhere under the external images
 * collection, so onChange and the lastId it updates run on the main thread. Each change looks only
 * at the newest image by date added, and logs it when its path names a screenshot and its id
 * differs from the last one logged. The singleton lives from getInstance until stop, which
 * unregisters it and clears the instance, so the next getInstance builds and registers a fresh
 * one.
 */
package com.dianping.lite.monitor;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.dianping.diting.DitingLogger;
import com.dianping.diting.DitingParams;

/**
 * Watches the images the device saves from the moment it is made until stop(); each new
 * screenshot is recorded as an analytics event with its path.
 */
public class ScreenshotMonitor extends ContentObserver {
    private static ScreenshotMonitor instance;

    private final Context context;
    private boolean watching;
    /**
     * Id of the last image logged, -1 before any; one new file can fire several change
     * notifications, and this keeps it to one event.
     */
    private long lastId = -1;

    private ScreenshotMonitor(Context context) {
        super(new Handler(Looper.getMainLooper()));
        // The application context keeps the long-lived singleton from holding on to an activity.
        this.context = context.getApplicationContext();
        this.context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, this);
        watching = true;
    }

    public static synchronized ScreenshotMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenshotMonitor(context);
        }
        return instance;
    }

    public void stop() {
        if (watching) {
            watching = false;
            context.getContentResolver().unregisterContentObserver(this);
        }
        // Cleared even when already stopped, so a stopped monitor is never handed out again.
        synchronized (ScreenshotMonitor.class) {
            instance = null;
        }
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            long id = cursor.getLong(0);
            String path = cursor.getString(1);
            // Matches case-insensitively, so a path such as ".../Pictures/Screenshots/a.png"
            // passes; other images are skipped without moving lastId.
            if (id == lastId || path == null || !path.toLowerCase().contains("screenshot")) {
                return;
            }
            lastId = id;
            DitingLogger.logEvent(context, "b_dianping_nova_screenshot_lite_mv", new DitingParams().putParam("path", path), 1);
        } catch (RuntimeException e) {
            // no permission to read the images
        }
    }
}
