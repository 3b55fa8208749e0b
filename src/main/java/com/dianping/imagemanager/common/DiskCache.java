package com.dianping.imagemanager.common;

import android.content.Context;

import java.io.File;

/**
 * The image library's disk cache folder, under the app's cache folder; made when missing.
 */
public class DiskCache {
    public final File directory;

    public DiskCache(Context context) {
        directory = new File(context.getCacheDir(), "dpimage");
        directory.mkdirs();
    }
}
