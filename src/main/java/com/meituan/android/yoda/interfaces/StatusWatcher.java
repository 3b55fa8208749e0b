package com.meituan.android.yoda.interfaces;

/**
 * Watches a verification screen's status (BUSY while a check is out, IDLE again after it); the
 * screens hand it on to the screens they open.
 */
public interface StatusWatcher<T> {
    int IDLE = 0;
    int BUSY = 1;

    void onStatusChanged(T status);
}
