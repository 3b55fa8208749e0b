/*
 * Builds path strings under the app's files directory at hera/zip/<appName>, for the bundle zips
 * named "<version>.zip" and for the current and pending properties files. No directory is created
 * here.
 */
package com.dianping.lite.update;

import android.content.Context;

public class CachePaths {

    public static String getPropertiesPath(Context context, String appName, boolean temp) {
        return getZipDir(context, appName) + (temp ? "/propNew.properties" : "/prop.properties");
    }

    public static String getZipDir(Context context, String appName) {
        return context.getFilesDir().getAbsolutePath() + "/hera/zip/" + appName;
    }


    public static String getZipPath(Context context, String appName, String version) {
        return getZipDir(context, appName) + "/" + version + ".zip";
    }

}
