/*
 * Registers two handlers. getMinaInfo reports the current mini-program version together with a
 * fixed engine version string and the host package name. envChange points push and the API host at
 * either the test or the production setting, depending on the requested env.
 */
package com.dianping.lite.api;

import android.text.TextUtils;

import com.dianping.base.push.pushservice.PushServiceSwitch;
import com.dianping.lite.LiteApplication;
import com.dianping.lite.service.ServiceFactory;
import com.dianping.lite.update.AppUpdater;
import com.meituan.mmp.main.CustomApi;
import com.meituan.mmp.main.IApiCallback;
import com.meituan.mmp.main.MMPEnvHelper;

import org.json.JSONObject;

/**
 * 1. minaInfo web端获取小程序版本号、mmp引擎版本号；
 * 2. 线上、测试环境切换
 */

public class EnvJsApi implements JsApiModule {

    @Override
    public void register() {
        MMPEnvHelper.registerCustomApi("getMinaInfo", null, new CustomApi() {
            @Override
            public void invoke(String webviewId, JSONObject jsonData, IApiCallback callback) {
                String minaVersion = AppUpdater.getCurrentVersion();
                // With no current version the script gets failure with a null payload and none of
                // the other fields.
                if (!TextUtils.isEmpty(minaVersion)) {
                    JSONObject params = new JSONObject();
                    JSONObject minaInfo = new JSONObject();
                    try {
                        minaInfo.put("minaVersion", minaVersion);
                        // A string literal, not read from the running engine.
                        minaInfo.put("mmpVersion", "0.0.134");
                        minaInfo.put("appName", getContext().getPackageName());
                        params.put("minaInfo", minaInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callback.onSuccess(params);
                } else {
                    callback.onFail(null);
                }
            }
        });
        MMPEnvHelper.registerCustomApi("envChange", null, new CustomApi() {
            @Override
            public void invoke(String webviewId, JSONObject jsonData, IApiCallback callback) {
                // Only an exact "test" selects the test branch; anything else, including a missing
                // value that optString turns into an empty string, selects production and is
                // echoed back as given. For example "TEST" switches to production and the reply
                // carries env "TEST".
                String env = jsonData.optString("env");
                JSONObject params = new JSONObject();
                if (env.equals("test")) {
                    PushServiceSwitch.setTestEnv(getContext(), true);
                    ((ServiceFactory.MapiDebugHost)LiteApplication.instance().getService("mapi_debug")).setHost("mapi.test.example");

                    try {
                        params.put("env", env);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callback.onSuccess(params);
                } else {
                    PushServiceSwitch.setTestEnv(getContext(), false);
                    ((ServiceFactory.MapiDebugHost)LiteApplication.instance().getService("mapi_debug")).setHost("mapi.example");
                    try {
                        params.put("env", env);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callback.onSuccess(params);
                }
            }
        });
    }
}
