/*
 * Registers launchApp, which starts a VIEW intent for the given URL limited to the named package
 * and reports success if the launch did not throw, or failure otherwise.
 */
package com.dianping.lite.api;

import android.content.Intent;
import android.net.Uri;

import com.dianping.lite.LiteApplication;
import com.meituan.mmp.main.CustomApi;
import com.meituan.mmp.main.IApiCallback;
import com.meituan.mmp.main.MMPEnvHelper;

import org.json.JSONObject;

public class LaunchAppJsApi implements JsApiModule {

    @Override
    public void register() {
        MMPEnvHelper.registerCustomApi("launchApp", null, new CustomApi() {
            @Override
            public void invoke(String method, JSONObject data, IApiCallback callback) {

                String appName = data.optString("appName");
                String url = data.optString("url");
                // Only the alias dp_nova is mapped to a package id; other names are passed to
                // setPackage unchanged.
                if ("dp_nova".equals(appName)) {
                    appName = "com.dianping.v1";
                }

                try {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(url));
                    intent.setPackage(appName);
                    // NEW_TASK is needed because the intent starts from the application context,
                    // not an Activity; a missing handler throws and leads to onFail.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    LiteApplication.instance().startActivity(intent);
                    callback.onSuccess(new JSONObject());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFail(new JSONObject());
                }
            }
        });
    }
}
