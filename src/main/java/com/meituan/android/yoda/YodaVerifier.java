package com.meituan.android.yoda;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.config.env.EnvironmentHolder;
import com.meituan.android.yoda.retrofit.Error;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts a verification (slider, SMS code and the others) for a request code the server gave.
 * The verification screen is the app's activity for ACTION_VERIFY (YodaConfirmActivity); where the
 * app has none, the caller hears an error at once.
 */
public class YodaVerifier {
    public static final String ACTION_VERIFY = "com.meituan.android.yoda.VERIFY";
    private static final Map<String, VerifyResultListener> LISTENERS = new HashMap<>();
    private final FragmentActivity activity;
    private final VerifyResultListener listener;
    private int theme;

    private YodaVerifier(FragmentActivity activity, VerifyResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public static YodaVerifier create(FragmentActivity activity, VerifyResultListener listener) {
        return new YodaVerifier(activity, listener);
    }

    public YodaVerifier setTheme(int theme) {
        this.theme = theme;
        return this;
    }

    /** The listener of the verification started for the request code, handed over once. */
    static synchronized VerifyResultListener takeListener(String requestCode) {
        return LISTENERS.remove(requestCode);
    }

    public void startVerify(String requestCode) {
        EnvironmentHolder.getInstance().setContext(activity);
        synchronized (YodaVerifier.class) {
            LISTENERS.put(requestCode, listener);
        }
        Intent intent = new Intent(ACTION_VERIFY).setPackage(activity.getPackageName())
                .putExtra("requestCode", requestCode).putExtra("theme", theme);
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            takeListener(requestCode);
            listener.onError(requestCode, new Error(-1, "暂时无法完成验证，请稍后再试"));
            return;
        }
        activity.startActivity(intent);
    }
}
