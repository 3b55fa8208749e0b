/*
 * Wraps the Yoda verification library: initYoda points it at the dpid and an optional debug host,
 * and verify starts a check for a token on an activity with the app's theme.
 */
package com.dianping.lite.account.nativelogin.login;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.dianping.lite.LiteApplication;
import com.dianping.lite.R;
import com.dianping.lite.service.DpIdManager;
import com.dianping.lite.service.ServiceFactory;
import com.meituan.android.yoda.VerifyResultListener;
import com.meituan.android.yoda.YodaVerifier;
import com.meituan.android.yoda.config.DeviceIdProvider;
import com.meituan.android.yoda.config.YodaConfig;
import com.meituan.android.yoda.config.env.EnvironmentHolder;
import com.meituan.android.yoda.retrofit.Error;

public class YodaHelper {
    /**
     * Registers the dpid as the device id that the Yoda verifier reads, and sends its checks to
     * the mapi debug host when one is set.
     */
    public static void initYoda() {
        String debugHost = ((ServiceFactory.MapiDebugHost) LiteApplication.instance().getService("mapi_debug")).getHost();
        // With no debug host the library keeps its own base URL.
        if (!TextUtils.isEmpty(debugHost)) {
            EnvironmentHolder.getInstance().setBaseUrl("http://" + debugHost);
        }
        YodaConfig.getInstance().setDeviceIdProvider(new DeviceIdProvider() {
            @Override
            public String getDeviceId() {
                // The dpid is looked up when the library asks for it, not captured during init.
                return DpIdManager.getInstance().getDpid();
            }
        });
    }

    public static void verify(FragmentActivity activity, String verifyToken, VerifyResultListener listener) {
        // A failure to create or start the verifier does not reach the caller as an exception.
        try {
            YodaVerifier.create(activity, listener)
                    .setTheme(R.style.DP_Main_YodaThemeBase).startVerify(verifyToken);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception becomes an onError for the same token with code -1, so callers handle
            // one failure path.
            listener.onError(verifyToken, new Error(-1, "暂时无法完成验证，请稍后再试"));
        }
    }
}
