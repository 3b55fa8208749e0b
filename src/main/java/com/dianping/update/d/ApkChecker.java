/*
 * Validates a downloaded APK before installation. checkSignature reads the archive's certificates
 * and, for non-debuggable builds, compares them with the running app's own, deleting the file when
 * either check fails. isSamePackage confirms that the archive declares this app's package name,
 * and isInstallable only checks that the file exists and a context is given.
 */
package com.dianping.update.d;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.dianping.util.Logger;

import java.io.File;

/**
 * 检查器
 */

public class ApkChecker {


    /**
     * Returns 0 when accepted, 3 when no signatures can be read, and 4 when they differ from the
     * installed app's; for example, an unreadable archive yields 3 and is removed from disk.
     */
    public static int checkSignature(Context context, String apkPath) {

        boolean debugversion = false;
        // 新版本包证书
        Signature[] upgradeSignature = null;
        // 旧版本证书
        Signature[] oldSignature = null;

        int checkPass = 0;
        PackageManager pm = context.getPackageManager();
        pm.getPackageArchiveInfo(apkPath, 0);
        upgradeSignature = SignatureUtils.getApkSignatures(apkPath, false);
        ApplicationInfo info = context.getApplicationInfo();
        debugversion = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // 校验证书
        if (upgradeSignature == null) {
            Logger.d("签名验证失败", apkPath);
            File upgradeFile = new File(apkPath);
            upgradeFile.delete();
            checkPass = 3;
        } else {
            // Debuggable builds skip the comparison and return 0 once the signatures are readable.
            if (!debugversion) {
                try {
                    // 获取旧版本证书
                    PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                    oldSignature = pi.signatures;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                checkPass = 0;
                if (!SignatureUtils.isSameSignatures(oldSignature, upgradeSignature)) {
                    Logger.d("升级包证书和旧版本证书不一致", apkPath);
                    File upgradeFile = new File(apkPath);
                    upgradeFile.delete();
                    checkPass = 4;
                }
            }
        }

        return checkPass;
    }

    public static boolean isSamePackage(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = pm.getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES);

        // An archive the package manager cannot parse gives null, which counts as a different
        // package.
        if (pi != null) {
            return TextUtils.equals(context.getPackageName(), pi.packageName);
        }

        return false;
    }


    public static boolean isInstallable(String installPath, Context context) {

        File file = new File(installPath);
        if (file == null || !file.exists() || context == null) {
            return false;
        } else {
            return true;
        }

    }
}
