/*
 * Stand-in for the security SDK (an outside service that cannot be had here): the device
 * fingerprint is derived from the device's build facts and the caller's data, so the same device
 * and data always give the same value. Nothing is sent anywhere.
 */
package com.meituan.android.common.mtguard;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MTGuard {
    /**
     * What a fingerprint is asked for.
     */
    public interface FingerprintDataSource {
        String getData();
    }

    public static String deviceFingerprintData(FingerprintDataSource source) {
        String facts = Build.FINGERPRINT + "|" + Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.SERIAL + "|"
                + source.getData();
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(facts.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
