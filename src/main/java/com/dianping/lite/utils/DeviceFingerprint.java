package com.dianping.lite.utils;

import com.dianping.lite.init.FingerprintRequest;
import com.meituan.android.common.mtguard.MTGuard;

public class DeviceFingerprint {

    private static FingerprintRequest fingerprintRequest;

    /**
     * The lookup runs through getFingerprint, and its result goes to fingerprintCallback.
     */
    public static void fetchFingerprintAsync(String hierarchy, e.c.b_2<String> fingerprintCallback) {
        e.c_2.b(hierarchy)
                .c(new e.c.e_2<String, String>() {
                    @Override
                    public String a(String hierarchy) {
                        return getFingerprint(hierarchy);
                    }
                })
                .b(e.h.a_2.c())
                .a(e.a.b.a_2.a())
                .c(fingerprintCallback);
    }

    public static String getFingerprint(String hierarchy) {
        System.currentTimeMillis();
        // One request object is shared by all calls, and its data is overwritten on each call.
        if (fingerprintRequest == null) {
            fingerprintRequest = new FingerprintRequest();
        }
        fingerprintRequest.data = hierarchy;
        String ret = MTGuard.deviceFingerprintData(fingerprintRequest);
        return ret;
    }
}
