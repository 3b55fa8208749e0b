package com.meituan.android.paybase.fingerprint.security.signature.bean;

/**
 * A fingerprint check signed for the server: the JSON of what was checked and its signature.
 */
public class FingerprintAuthResult {
    private final String authJson;
    private final String signature;

    public FingerprintAuthResult(String authJson, String signature) {
        this.authJson = authJson;
        this.signature = signature;
    }

    public String getAuthJson() {
        return authJson;
    }

    public String getSignature() {
        return signature;
    }
}
