package com.meituan.android.yoda.request;

import android.app.Activity;

import com.meituan.android.yoda.config.env.EnvironmentHolder;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the characters the user read from the captcha image; the listener hears the response
 * code or the error (121020: wrong characters, a new image is due).
 */
public class CaptchaVerifyRequest {
    private final FragmentSwitchListener listener;
    private final String captcha;
    private final String action;

    public CaptchaVerifyRequest(Activity activity, FragmentSwitchListener listener, String captcha, String action) {
        this.listener = listener;
        this.captcha = captcha;
        this.action = action;
    }

    public void send(String requestCode) {
        Map<String, String> form = new HashMap<>();
        form.put("requestCode", requestCode);
        form.put("type", "1");
        form.put("action", action);
        form.put("captchacode", captcha);
        VerifyCall.verify(EnvironmentHolder.getInstance().getBaseUrl() + "/yoda/verify", form, requestCode, listener);
    }
}
