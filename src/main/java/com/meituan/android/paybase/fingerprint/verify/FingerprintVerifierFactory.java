package com.meituan.android.paybase.fingerprint.verify;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import com.meituan.android.paybase.config.AppContextHolder;

/**
 * Makes the verifier of a payment step (its process and scene); null where the device has no
 * fingerprint service.
 */
public class FingerprintVerifierFactory {

    public static FingerprintVerifier create(FingerprintCallback callback, int process, String scene) {
        Context context = AppContextHolder.getInstance().getContext();
        FingerprintManager manager = context == null ? null : (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        return manager == null ? null : new FingerprintVerifier(manager, callback);
    }
}
