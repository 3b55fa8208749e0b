/*
 * Answers whether the app holds a given permission; any exception during the check is logged and
 * answered as not granted.
 */
package com.meituan.android.common.dfingerprint.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.PermissionChecker;

import com.meituan.android.common.dfingerprint.utils.log.DFPLog;

public class Permissions {

    @SuppressLint("NewApi")
    public static boolean isPermissionGranted(String permission, Context context) {
        try {
            // Context.checkSelfPermission is used only when the device runs API 23 or later and
            // the app also targets 23 or later; otherwise PermissionChecker decides, e.g. a device
            // on 28 with targetSdkVersion 22 goes through PermissionChecker.
            return Build.VERSION.SDK_INT < 23 ? PermissionChecker.checkSelfPermission(context, permission)
                    == PackageManager.PERMISSION_GRANTED :
                    (context.getApplicationContext().getApplicationInfo().targetSdkVersion >= 23 ?
                            context.checkSelfPermission(permission)
                                    == PackageManager.PERMISSION_GRANTED :
                            PermissionChecker.checkSelfPermission(context, permission)
                                    == PackageManager.PERMISSION_GRANTED);
        } catch (Exception e) {
            DFPLog.error(e);
            return false;
        }
    }

}
