/*
 * Builds extraction directories under the app's files directory at
 * hera/app/<appId>/source/<version>. getBundleDir and getVersionDir create their directory when it
 * is missing, so calling them changes the disk. getSourceDir does not create the source directory,
 * but it does create the bundle directory through getBundleDir.
 */
package com.dianping.lite.update;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class HeraDirs {

    private HeraDirs() {}

    public static String getHeraDir(Context context) {
        return context.getFilesDir() + "/hera/";
    }

    public static String getAppDir(Context context) {
        return getHeraDir(context) + "app/";
    }

    public static File getBundleDir(Context context, String appId) {
        File dir = new File(getAppDir(context), appId);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getVersionDir(Context context, String appId, String version) {
        StringBuilder builder = new StringBuilder(getBundleDir(context, appId).getAbsolutePath())
                .append("/source/");
        // An empty or null version maps to "0", the same rule installBundle applies when it checks
        // the version path.
        builder.append(TextUtils.isEmpty(version) ? "0" : version);
        File dir = new File(builder.toString());
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static String getSourceDir(Context context, String appId) {
        return new StringBuilder(getBundleDir(context, appId).getAbsolutePath())
                .append("/source")
                .toString();
    }
}
