package com.meituan.android.yoda.interfaces;

/**
 * Watches a verification screen's status; the screens hand it on to the screens they open.
 */
public interface StatusWatcher<T> {
}
