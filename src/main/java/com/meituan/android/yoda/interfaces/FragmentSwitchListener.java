package com.meituan.android.yoda.interfaces;

import com.meituan.android.yoda.retrofit.Error;

/**
 * Told how a verification screen ended: passed with the server's response code, cancelled, or
 * failed.
 */
public interface FragmentSwitchListener {
    void onYodaResponse(String requestCode, String responseCode);

    void onCancel(String requestCode);

    void onError(String requestCode, Error error);
}
