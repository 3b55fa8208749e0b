package com.meituan.android.paybase.fingerprint.verify;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * Listens to the fingerprint sensor for one check and hands what it hears to the callback. Once
 * stopped or ended by an error it is invalid, and a new one has to listen.
 */
public class FingerprintVerifier {
    private final FingerprintManager manager;
    private final FingerprintCallback callback;
    private CancellationSignal cancel;
    private boolean invalid;

    FingerprintVerifier(FingerprintManager manager, FingerprintCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    /** False when the device has no sensor or no fingerprint enrolled. */
    public boolean startListening() {
        if (!manager.isHardwareDetected() || !manager.hasEnrolledFingerprints()) {
            invalid = true;
            return false;
        }
        cancel = new CancellationSignal();
        manager.authenticate(null, cancel, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                callback.onSucceeded(result);
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                callback.onHelp();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                invalid = true;
                callback.onError();
            }

            @Override
            public void onAuthenticationFailed() {
                callback.onFailed();
            }
        }, null);
        return true;
    }

    public void stopListening() {
        if (cancel != null) {
            cancel.cancel();
            cancel = null;
        }
        invalid = true;
    }

    public boolean isInvalid() {
        return invalid;
    }
}
