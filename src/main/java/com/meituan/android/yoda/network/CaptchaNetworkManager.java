/*
 * Posts the request code and action to the captcha endpoint through VerifyCall and turns the
 * answer into a CaptchaImageResult. The callback hears either that result or the error on the main
 * thread, along with the request code it was asked for.
 */
package com.meituan.android.yoda.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.meituan.android.yoda.config.env.EnvironmentHolder;
import com.meituan.android.yoda.interfaces.RequestCallback;
import com.meituan.android.yoda.request.VerifyCall;
import com.meituan.android.yoda.retrofit.Error;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches a new captcha image for a request code, with the title to show over it.
 */
public class CaptchaNetworkManager {
    /**
     * One shared instance; it keeps no state between requests.
     */
    private static final CaptchaNetworkManager INSTANCE = new CaptchaNetworkManager();

    public static class CaptchaImageResult {
        public Bitmap bitmap;
        public String title;
    }

    public static CaptchaNetworkManager getInstance() {
        return INSTANCE;
    }

    public void requestCaptchaImage(final String requestCode, String action, final RequestCallback<CaptchaImageResult> callback) {
        Map<String, String> form = new HashMap<>();
        form.put("requestCode", requestCode);
        form.put("action", action);
        VerifyCall.post(EnvironmentHolder.getInstance().getBaseUrl() + "/yoda/captcha", form, new VerifyCall.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                // A missing "image" reads as an empty string and decodes to no bytes, so the
                // bitmap below comes out null; a missing "title" likewise becomes an empty string.
                byte[] png = Base64.decode(data.optString("image"), Base64.DEFAULT);
                CaptchaImageResult result = new CaptchaImageResult();
                result.bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
                result.title = data.optString("title");
                callback.onSuccess(requestCode, result);
            }

            @Override
            public void onError(Error error) {
                callback.onError(requestCode, error);
            }
        });
    }
}
