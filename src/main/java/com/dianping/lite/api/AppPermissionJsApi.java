/*
 * Registers three independent handlers that share no state. checkApp scans the installed packages
 * for a requested package id. getSetting reports whether fine location is granted to a fixed
 * package id. openSetting opens the system app-details screen for that same id.
 */
package com.dianping.lite.api;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.dianping.lite.LiteApplication;
import com.meituan.mmp.main.CustomApi;
import com.meituan.mmp.main.IApiCallback;
import com.meituan.mmp.main.MMPEnvHelper;

import java.util.List;

import org.json.JSONObject;

/**
 * 小程序验证某应用是否安装在当前设备上
 */

public class AppPermissionJsApi implements JsApiModule {

    @Override
    public void register() {
        MMPEnvHelper.registerCustomApi("checkApp", null, new CustomApi() {
            @Override
            public void invoke(String webviewId, JSONObject jsonData, IApiCallback callback) {
                // optString yields an empty string when appName is absent, so no package matches
                // and hasInstall stays false.
                String appName = jsonData.optString("appName");
                JSONObject params = new JSONObject();
                boolean hasInstall = false;
                // Only the alias dp_nova is translated to a package id; any other value is
                // compared as a raw package name.
                if ("dp_nova".equals(appName)) {
                    appName = "com.dianping.v1";
                }
                PackageManager packageManager = LiteApplication.instance().getPackageManager();
                // Flags 0 requests only basic package info; the scan is linear and stops at the
                // first match.
                List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
                if (packageInfos != null) {
                    for (int i = 0; i < packageInfos.size(); i++) {
                        String packageName = packageInfos.get(i).packageName;
                        if (appName != null && appName.equals(packageName)) {
                            hasInstall = true;
                            break;
                        }
                    }
                }
                try {
                    params.put("hasInstall", hasInstall);
                    // onSuccess sits inside the try, so it runs only when the put succeeded.
                    callback.onSuccess(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        MMPEnvHelper.registerCustomApi("getSetting", null, new CustomApi() {
            @Override
            public void invoke(String webviewId, JSONObject jsonData, IApiCallback callback) {

                JSONObject params = new JSONObject();
                JSONObject authSetting = new JSONObject();
                Context context = this.getContext();

                PackageManager pm = context.getPackageManager();
                String packageName = "com.dianping.lite";
                try {
                    // GET_PERMISSIONS fills requestedPermissions and requestedPermissionsFlags as
                    // parallel arrays, so flag i describes permission i and the GRANTED bit is
                    // tested there.
                    PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
                    String[] permissions = packageInfo.requestedPermissions;
                    for (int i = 0; i < permissions.length; i++) {
                        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])
                                && (packageInfo.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0) {
                            // The key is added only when the permission is granted; a denied
                            // permission leaves it absent rather than false.
                            authSetting.put("userLocation", true);
                        }
                    }
                    params.put("authSetting", authSetting);
                } catch (Exception e) {
                }
                // Any exception, such as an unknown package or a null permissions array when none
                // are requested, is swallowed; authSetting may then be missing, yet the script
                // still gets success.
                callback.onSuccess(params);
            }
        });

        MMPEnvHelper.registerCustomApi("openSetting", null, new CustomApi() {
            @Override
            public void invoke(String webviewId, JSONObject jsonData, IApiCallback callback) {
                try {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", "com.dianping.lite", null));
                    startActivity(intent);
                    // Success is reported only if startActivity returned without throwing; on an
                    // exception the callback is not called.
                    callback.onSuccess(new JSONObject());
                } catch (Exception e) {
                }
            }
        });
    }
}
