package com.meituan.android.yoda.bridge;

import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.VerifyResultListener;
import com.meituan.android.yoda.YodaVerifier;

/**
 * Starts a further verification from inside a screen, for a request code the server sent back.
 */
public class ConfirmLauncher {
    private final FragmentActivity activity;
    private final VerifyResultListener listener;

    public ConfirmLauncher(FragmentActivity activity, VerifyResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void launch(String requestCode) {
        YodaVerifier.create(activity, listener).startVerify(requestCode);
    }
}
