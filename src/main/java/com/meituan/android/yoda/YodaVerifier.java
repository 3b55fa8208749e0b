package com.meituan.android.yoda;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.retrofit.Error;

/**
 * Starts a verification (slider, SMS code and the others) for a request code the server gave.
 * The verification screen is the app's activity for ACTION_VERIFY; while the app has none, the
 * caller hears an error at once.
 */
public class YodaVerifier {
    public static final String ACTION_VERIFY = "com.meituan.android.yoda.VERIFY";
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

    public void startVerify(String requestCode) {
        Intent intent = new Intent(ACTION_VERIFY).setPackage(activity.getPackageName())
                .putExtra("requestCode", requestCode).putExtra("theme", theme);
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            listener.onError(requestCode, new Error(-1, "暂时无法完成验证，请稍后再试"));
            return;
        }
        activity.startActivity(intent);
    }
}
