package com.meituan.mmp.lib.util;

import android.content.Context;

import java.io.File;

/**
 * Where a mini-program's files live, under the app's files directory: mmp/&lt;appId&gt;/&lt;version&gt;
 * for an extracted package, and data, files and lib (downloads) per app.
 */
public class MMPStorage {
    private static File appRoot(Context context, String appId) {
        return new File(new File(context.getFilesDir(), "mmp"), appId);
    }

    private static File dir(File dir) {
        dir.mkdirs();
        return dir;
    }

    public static File getAppDir(Context context, String appId, String version) {
        return dir(new File(appRoot(context, appId), version));
    }

    public static File getAppStorageDir(Context context, String appId, String version) {
        return getAppDir(context, appId, version);
    }

    public static File getAppDataDir(Context context, String appId) {
        return dir(new File(appRoot(context, appId), "data"));
    }

    public static File getAppFilesDir(Context context, String appId) {
        return dir(new File(appRoot(context, appId), "files"));
    }

    public static File getAppLibDir(Context context, String appId) {
        return dir(new File(appRoot(context, appId), "lib"));
    }
}
