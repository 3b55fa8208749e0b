/*
 * Registers engine, which ignores its input, sets MMPEnvHelper's custom service engine class to
 * the WebView engine class, and reports success with an empty object.
 */
package com.dianping.lite.api;

import com.meituan.mmp.main.CustomApi;
import com.meituan.mmp.main.IApiCallback;
import com.meituan.mmp.main.MMPEnvHelper;

import org.json.JSONObject;

/**
 * 将服务引擎切换为WebView服务引擎
 */
public class EngineJsApi implements JsApiModule {

    @Override
    public void register() {
        MMPEnvHelper.registerCustomApi("engine", null, new CustomApi() {
            @Override
            public void invoke(String method, JSONObject data, IApiCallback callback) {
                MMPEnvHelper.setCustomServiceEngineClazz(MMPEnvHelper.getWebViewServiceEngineClazz());
                callback.onSuccess(new JSONObject());
            }
        });
    }
}
