package com.meituan.android.yoda;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.config.env.EnvironmentHolder;
import com.meituan.android.yoda.dispatch.FragmentDispatcher;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.retrofit.Error;

/**
 * The verification screen that YodaVerifier opens (ACTION_VERIFY): it shows the screen for the
 * request code, in the caller's theme, and tells the caller's listener how it ended.
 */
public class YodaConfirmActivity extends FragmentActivity implements FragmentSwitchListener {
    private String requestCode;
    private VerifyResultListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra("theme", 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        requestCode = getIntent().getStringExtra("requestCode");
        listener = YodaVerifier.takeListener(requestCode);
        FragmentDispatcher.obtain(0).dispatch(EnvironmentHolder.getInstance().getBaseUrl(), requestCode, this, -1, this, null);
    }

    @Override
    public void onYodaResponse(String code, String responseCode) {
        if (listener != null) {
            listener.onYodaResponse(requestCode, responseCode);
        }
        // The screen shows its success for a second before it closes.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

    @Override
    public void onCancel(String code) {
        if (listener != null) {
            listener.onCancel(requestCode);
        }
        finish();
    }

    @Override
    public void onError(String code, Error error) {
        if (listener != null) {
            listener.onError(requestCode, error);
        }
        finish();
    }
}
