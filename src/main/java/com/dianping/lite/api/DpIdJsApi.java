/*
 * Registers getDPId, which returns the value from DpIdManager's getCachedDpid; when that value is
 * null or empty the script gets failure with a null payload.
 */
package com.dianping.lite.api;

import android.text.TextUtils;

import com.dianping.lite.service.DpIdManager;
import com.meituan.mmp.main.CustomApi;
import com.meituan.mmp.main.IApiCallback;
import com.meituan.mmp.main.MMPEnvHelper;

import org.json.JSONObject;

/**
 * 获取访问者的设备唯一标识符dpid
 */

public class DpIdJsApi implements JsApiModule {

    @Override
    public void register() {
        MMPEnvHelper.registerCustomApi("getDPId", null, new CustomApi() {
            @Override
            public void invoke(String webviewId, JSONObject jsonData, IApiCallback callback) {
                // Read on every call, so a value cached after an earlier failure is returned by
                // the next call.
                String dpid = DpIdManager.getInstance().getCachedDpid();
                if (!TextUtils.isEmpty(dpid)) {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("dpid", dpid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callback.onSuccess(params);
                } else {
                    callback.onFail(null);
                }
            }
        });
    }
}
