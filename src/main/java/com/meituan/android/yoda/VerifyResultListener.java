package com.meituan.android.yoda;

import com.meituan.android.yoda.retrofit.Error;

/**
 * The outcome of one verification, by the request code it was started with.
 */
public interface VerifyResultListener {
    void onYodaResponse(String requestCode, String responseCode);

    void onCancel(String requestCode);

    void onError(String requestCode, Error error);
}
