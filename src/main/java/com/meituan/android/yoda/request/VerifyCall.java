/*
 * Sends one URL-encoded form POST per call on a fresh thread and hands the parsed answer back
 * through a Handler on the main looper, so callers may start it from any thread and hear back on
 * the main thread. post is the general path; verify wraps it for check answers, passing the data's
 * "response_code" or the error on to a FragmentSwitchListener. Each call ends in exactly one of
 * onSuccess or onError.
 */
package com.meituan.android.yoda.request;

import android.os.Handler;
import android.os.Looper;

import com.meituan.android.yoda.config.ErrorChecker;
import com.meituan.android.yoda.config.YodaConfig;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.retrofit.Error;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One form POST to the verification server, off the main thread. The server answers
 * {"status":1,"data":{...}} or {"status":0,"error":{"code","message","request_code"}}; the
 * callback hears the data or the error on the main thread.
 */
public class VerifyCall {
    public interface Callback {
        void onSuccess(JSONObject data);

        void onError(Error error);
    }

    /** Posts an answer to a check: the listener hears the response code, or the error. */
    public static void verify(String url, Map<String, String> form, final String requestCode, final FragmentSwitchListener listener) {
        post(url, form, new Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                // A missing "response_code" is passed on as an empty string.
                listener.onYodaResponse(requestCode, data.optString("response_code"));
            }

            @Override
            public void onError(Error error) {
                listener.onError(requestCode, error);
            }
        });
    }

    public static void post(final String url, final Map<String, String> form, final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = null;
                try {
                    // When a provider is set, the device id is put into the caller's own map, on
                    // the worker thread, before the body is encoded.
                    if (YodaConfig.getInstance().getDeviceIdProvider() != null) {
                        form.put("deviceid", String.valueOf(YodaConfig.getInstance().getDeviceIdProvider().getDeviceId()));
                    }
                    StringBuilder body = new StringBuilder();
                    for (Map.Entry<String, String> field : form.entrySet()) {
                        // Fields are joined as key=value with & between them, each side UTF-8
                        // URL-encoded; a null value is sent as the text "null", and {a: "x y"}
                        // gives a=x+y.
                        body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), "UTF-8"))
                                .append('=').append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toString().getBytes("UTF-8"));
                    }
                    ByteArrayOutputStream read = new ByteArrayOutputStream();
                    // getInputStream throws for HTTP error statuses, so a 4xx or 5xx answer lands
                    // in the catch below and is reported as a network error.
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[4096];
                        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                            read.write(buffer, 0, n);
                        }
                    }
                    answer = new JSONObject(read.toString("UTF-8"));
                } catch (Exception e) {
                    answer = null;
                }
                final JSONObject result = answer;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            callback.onError(new Error(ErrorChecker.NETWORK_ERROR, "网络异常，请稍后再试"));
                        } else if (result.optInt("status") == 1) {
                            callback.onSuccess(result.optJSONObject("data") == null ? new JSONObject() : result.optJSONObject("data"));
                        } else {
                            JSONObject failure = result.optJSONObject("error");
                            // With no error object, the error carries code 0, an empty message and
                            // no new request code.
                            Error error = new Error(failure == null ? 0 : failure.optInt("code"), failure == null ? "" : failure.optString("message"));
                            error.requestCode = failure == null ? null : failure.optString("request_code", null);
                            callback.onError(error);
                        }
                    }
                });
            }
        }).start();
    }
}
