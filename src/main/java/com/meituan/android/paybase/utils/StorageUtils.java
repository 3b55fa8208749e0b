/*
 * Thin wrappers that return CipStorage instances, or CipStorageEntry views over them, by file
 * name. Each has an overload for a caller-supplied Context and one that uses the application
 * context from AppContextHolder.
 */
package com.meituan.android.paybase.utils;

import android.content.Context;

import com.meituan.android.cipstorage.CipStorage;
import com.meituan.android.cipstorage.CipStorageEntry;
import com.meituan.android.paybase.config.AppContextHolder;

public final class StorageUtils {

    private StorageUtils() {
    }

    /**
     * Throws IllegalStateException when the holder returns null, so the one-argument overloads
     * fail at once instead of passing null to CipStorage.
     */
    private static Context getAppContext() {
        final Context context = AppContextHolder.getInstance().getContext();
        if (null == context) {
            throw new IllegalStateException("context is null");
        }
        return context;
    }

    public static CipStorage getStorage(String filename) {
        return CipStorage.getInstance(getAppContext(), filename);
    }

    public static CipStorage getStorage(Context context, String filename) {
        return CipStorage.getInstance(context, filename);
    }

    public static CipStorageEntry getStorageEntry(String filename) {
        return CipStorageEntry.from(getStorage(filename));
    }

    public static CipStorageEntry getStorageEntry(Context context, String filename) {
        return CipStorageEntry.from(getStorage(context, filename));
    }

}
