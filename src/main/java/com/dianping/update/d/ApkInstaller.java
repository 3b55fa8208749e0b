/*
 * Launches the system installer for a local APK file. installFile picks a MIME type from the file
 * extension and builds a view intent; only when external storage is mounted does it point the
 * intent at a FileProvider content URI on SDK above 23, or at a file URI otherwise. On SDK 29 and
 * later it starts the install only if the app may request package installs, and otherwise opens
 * the unknown-sources settings screen for this package.
 */
package com.dianping.update.d;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.dianping.codelog.CodeLog;
import com.dianping.util.FileNameUtils;

import java.io.File;

/**
 * 安装器
 */

public class ApkInstaller {

    final private static String TAG = "a";
    /**
     * Holds the content URI from the most recent provider-based install call and is shared across
     * calls.
     */
    private static Uri providerUri;


    public static void deleteFile(String path) {
        try {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param path apk的路径
     */
    public static void installPath(String path, Context context) {
        File file = new File(path);
        installFile(file, context);
    }

    public static void installFile(File file, Context context) {
        // A null file, a missing file or a null context makes the call a silent no-op.
        if (file == null || !file.exists() || context == null) return;
        String ext = FileNameUtils.getExtension(file.getName());
        String mime = null;
        if (!TextUtils.isEmpty(ext)) {
            String m = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (m != null) {
                mime = m;
            } else if (!ext.equals("apk")) {
                CodeLog.info(ApkInstaller.class, "Local File extension not apk ");
                return;
            }
        }

        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("package", context.getPackageName());
            if (mime != null) intent.setDataAndType(Uri.fromFile(file), mime);
            else intent.setData(Uri.fromFile(file));
            // Both branches below replace the data and type set above with the package-archive
            // MIME type.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                if (Build.VERSION.SDK_INT > 23) {
                    // The authority is the package name plus ".update.fileprovider", and it must
                    // match a FileProvider declared for this app, or getUriForFile throws.
                    providerUri = FileProvider.getUriForFile(
                            context,
                            context.getPackageName() + ".update.fileprovider",
                            file);

                    Log.d(TAG, "start install on PROVIDER desUri：" + providerUri.toString());

                    // Lets the installer read the content URI, which it could not open without
                    // this grant.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(providerUri, "application/vnd.android.package-archive");
                } else {
                    Log.d(TAG, "start install on desUri:" + file.getPath());
                    intent.setDataAndType(Uri.fromFile(file),
                            "application/vnd.android.package-archive");
                }

                if (Build.VERSION.SDK_INT >= 29) {
                    // Q，需要设置允许安装权限，否则无法发起安装。
                    if (context.getPackageManager().canRequestPackageInstalls()) {
                        context.startActivity(intent);
                    } else {
                        /*权限申请*/
                        Uri packageUri = Uri.parse("package:" + context.getPackageName());
                        // On this path the install intent itself is not started, so a later call
                        // is needed once the permission is granted.
                        context.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", packageUri));
                    }
                } else {
                    context.startActivity(intent);
                }
            } else {
                CodeLog.info(ApkInstaller.class, "install apk error : not Environment.MEDIA_MOUNTED");
            }
        } catch (ActivityNotFoundException exc) {
            String info = exc.getMessage();
            CodeLog.error(ApkInstaller.class, "install apk error :" + info);
            exc.printStackTrace();
        }
    }
}
