package com.meituan.mmp.lib.map;

/**
 * Locates the device for the runtime's location users; the host supplies it (IEnvInfo).
 */
public interface LocationLoader {
    void startLocating(LocationCallback callback, String criteria);

    void stopLocating();
}
