/*
 * Produces a device fingerprint string from MTGuard.deviceFingerprintData for a given hierarchy
 * label. It can do this synchronously, or through an RxJava chain that computes on the io
 * scheduler and delivers the result to the callback on the Android main thread. Both paths reuse
 * one lazily created FingerprintRequest whose data field is overwritten on each call.
 */
package com.dianping.lite.utils;

import com.dianping.lite.init.FingerprintRequest;
import com.meituan.android.common.mtguard.MTGuard;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DeviceFingerprint {

    private static FingerprintRequest fingerprintRequest;

    /**
     * The callback receives only the onNext value, and it is called on the main thread.
     */
    public static void fetchFingerprintAsync(String hierarchy, Action1<String> fingerprintCallback) {
        Observable.just(hierarchy)
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String hierarchy) {
                        return getFingerprint(hierarchy);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fingerprintCallback);
    }

    public static String getFingerprint(String hierarchy) {
        System.currentTimeMillis();
        if (fingerprintRequest == null) {
            fingerprintRequest = new FingerprintRequest();
        }
        fingerprintRequest.data = hierarchy;
        String ret = MTGuard.deviceFingerprintData(fingerprintRequest);
        return ret;
    }
}
