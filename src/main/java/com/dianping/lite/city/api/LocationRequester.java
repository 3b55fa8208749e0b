package com.dianping.lite.city.api;

/**
 * Locates the device and reverse-geocodes the fix, telling its listeners.
 */
public interface LocationRequester {
    boolean addListener(LocationCallback callback);

    /**
     * maxLocateElapse is how long in milliseconds to wait for a fix; 0 or less means the default.
     */
    void startLocating(long maxLocateElapse);

    void stopLocating();
}
