package com.dianping.lite.init;

import com.meituan.android.common.mtguard.MTGuard;

/**
 * What the app asks a device fingerprint for: the scene it is for ("dplite", "login",
 * "sendverifycode").
 */
public class FingerprintRequest implements MTGuard.FingerprintDataSource {
    public String data;

    @Override
    public String getData() {
        return data;
    }
}
