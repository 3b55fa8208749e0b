/*
 * Wraps Android runtime-permission checks and requests so callers need no API-level branches.
 * Below API 23 (M), every check reports granted and requests do nothing. hasPermission and
 * isGranted compare against PackageManager results, while requestPermissions and
 * shouldShowRationale go through a support Fragment. hasCameraPermission inspects an opened Camera
 * and asks RomUtils whether to read a private field.
 */
package com.meituan.android.paybase.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.support.v4.app.Fragment;

import com.meituan.android.paybase.common.analyse.AnalyseReporter;

import java.lang.reflect.Field;

public final class RuntimePermissionUtils {

    private RuntimePermissionUtils() {
    }

    /**
     * 权限是否已经授予
     *
     * @return 拥有系统权限
     */
    public static boolean hasPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // On API 23 and above, a null context counts as not granted.
        if (context != null) {
            int result = context.checkSelfPermission(permission);
            if (isGranted(result)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 申请权限，只有当 SDK 版本不低于 23 才会获取权限
     * Fragment 方式申请权限适用任意场景，而且结果回调在 onRequestPermissionsResult()
     *
     * @param fragment    fragment
     * @param permissions 权限
     * @param requestCode 申请码
     */
    public static void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        if (fragment == null) {
            return;
        }

        fragment.requestPermissions(permissions, requestCode);
    }

    /**
     * 权限是否被允许
     *
     * @param result 授权结果
     * @return true 允许，false 拒绝
     */
    public static boolean isGranted(int result) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (PackageManager.PERMISSION_GRANTED == result) {
            return true;
        }

        // Any result other than PERMISSION_GRANTED yields false.
        if (PackageManager.PERMISSION_DENIED == result) {
            return false;
        }
        return false;
    }

    /**
     * 用于检测真实的相机权限
     *
     * @param c 经 Camera.open() 后返回的 Camera
     * @return true 已授权，false 未授权
     */
    public static boolean hasCameraPermission(final Camera c) {
        boolean hasPermission = false;
        if (c != null) {
            try {
                // When RomUtils.isVivo() is true, the method reads the private mHasPermission
                // field of the Camera's runtime class. On other ROMs, any non-null camera counts
                // as permitted.
                if (RomUtils.isVivo()) {
                    Field fieldHasPermission = c.getClass().getDeclaredField("mHasPermission");
                    fieldHasPermission.setAccessible(true);
                    hasPermission = (Boolean) fieldHasPermission.get(c);
                } else {
                    hasPermission = true;
                }
            } catch (Exception e) {
                AnalyseReporter.trackEvent("b_an74lgy8", new AnalyseReporter.Builder()
                        .add("scene", "RuntimePermissionUtils_isReallyHasCameraPermission")
                        .add("message", e.getMessage())
                        .build());
            }
        }
        return hasPermission;
    }

    /**
     * 测试是否拒绝了所需权限
     *
     * @param fragment   fragment
     * @param permission 检测权限
     */
    public static boolean shouldShowRationale(Fragment fragment, String permission) {
        // Equivalent to SDK_INT >= M && fragment.shouldShowRequestPermissionRationale(permission),
        // so the fragment is asked only on API 23 and above.
        return !(Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || !fragment.shouldShowRequestPermissionRationale(permission));
    }
}
