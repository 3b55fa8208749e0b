package com.meituan.android.yoda.interfaces;

import android.os.Bundle;

import com.meituan.android.yoda.retrofit.Error;

/**
 * Told how a verification screen ended: passed with the server's response code, cancelled, or
 * failed; or that it hands the user on to another verification type, or to the list of them.
 */
public interface FragmentSwitchListener {
    void onListSwitch(String requestCode, int type, Bundle extras);

    void onFragmentSwitch(String requestCode, int type, Bundle extras);

    void onYodaResponse(String requestCode, String responseCode);

    void onCancel(String requestCode);

    void onError(String requestCode, Error error);
}
