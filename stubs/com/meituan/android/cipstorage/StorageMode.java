/*
 * Stand-in for the maker's storage library (outside code that no registry serves): where a
 * channel keeps its data; this stand-in has one place, the app's own files.
 */
package com.meituan.android.cipstorage;

public final class StorageMode {
    public static final StorageMode DEFAULT = new StorageMode();

    private StorageMode() {
    }
}
