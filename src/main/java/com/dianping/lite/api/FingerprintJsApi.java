/*
 * Registers getFingerprint, which returns the value DeviceFingerprint.getFingerprint gives for the
 * fixed argument "dplite", or failure with a null payload when that value is null or empty.
 */
package com.dianping.lite.api;

import android.text.TextUtils;

import com.dianping.lite.utils.DeviceFingerprint;
import com.meituan.mmp.main.CustomApi;
import com.meituan.mmp.main.IApiCallback;
import com.meituan.mmp.main.MMPEnvHelper;

import org.json.JSONObject;

public class FingerprintJsApi implements JsApiModule {

    @Override
    public void register() {
        MMPEnvHelper.registerCustomApi("getFingerprint", null, new CustomApi() {
            @Override
            public void invoke(String webviewId, JSONObject jsonData, IApiCallback callback) {
                // Fetched again on every call; nothing is cached in this handler.
                String fingerprint = DeviceFingerprint.getFingerprint("dplite");
                if (!TextUtils.isEmpty(fingerprint)) {
                    JSONObject params = new JSONObject();
                    try {

                        params.put("fingerprint", fingerprint);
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
