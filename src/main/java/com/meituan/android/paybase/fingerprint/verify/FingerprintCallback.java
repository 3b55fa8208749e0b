package com.meituan.android.paybase.fingerprint.verify;

import android.hardware.fingerprint.FingerprintManager;

/**
 * Hears a fingerprint check: a match, a hint to try again, an error of the sensor, or a finger
 * that does not match.
 */
public interface FingerprintCallback {
    void onSucceeded(FingerprintManager.AuthenticationResult authenticationResult);

    void onHelp();

    void onError();

    void onFailed();
}
