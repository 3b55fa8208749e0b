/*
 * Stand-in for the maker's storage library (outside code that no registry serves): hears whether a
 * write succeeded.
 */
package com.meituan.android.cipstorage;

public interface WriteCallback<T> {
    void onResult(boolean succeed, String key, StorageMode mode, String message);
}
