/*
 * Stand-in for the maker's storage library (outside code that no registry serves): hears whether a
 * write succeeded.
 */
package com.meituan.android.cipstorage;

public interface q<T> {
    void a(boolean succeed, String key, g mode, String message);
}
