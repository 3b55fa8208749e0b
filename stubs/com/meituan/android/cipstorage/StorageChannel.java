/*
 * Stand-in for the maker's storage library (outside code that no registry serves): a named channel
 * of key-value pairs, kept in the app's shared preferences (objects as their serializer's text),
 * and a directory of its own under the app's files.
 */
package com.meituan.android.cipstorage;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class StorageChannel {
    private static final Map<String, StorageChannel> CHANNELS = new HashMap<>();

    private final Context context;
    private final String channel;
    private final SharedPreferences preferences;

    private StorageChannel(Context context, String channel) {
        this.context = context;
        this.channel = channel;
        preferences = context.getSharedPreferences("cips_" + channel, Context.MODE_PRIVATE);
    }

    public static synchronized StorageChannel get(Context context, String channel) {
        StorageChannel storage = CHANNELS.get(channel);
        if (storage == null) {
            storage = new StorageChannel(context.getApplicationContext(), channel);
            CHANNELS.put(channel, storage);
        }
        return storage;
    }

    public String getString(String key, String defaultValue, StorageMode mode) {
        return preferences.getString(key, defaultValue);
    }

    public boolean putString(String key, String value, StorageMode mode) {
        return preferences.edit().putString(key, value).commit();
    }

    public <T> boolean putObject(String key, T value, ObjectSerializer serializer, StorageMode mode) {
        return putString(key, serializer.encode(value), mode);
    }

    public <T> void putObject(String key, T value, ObjectSerializer serializer, WriteCallback<T> callback, StorageMode mode) {
        boolean succeed = putObject(key, value, serializer, mode);
        callback.onResult(succeed, key, mode, succeed ? null : "not written");
    }

    /** Null when the key holds nothing. */
    @SuppressWarnings("unchecked")
    public <T> T getObject(String key, ObjectSerializer serializer, StorageMode mode) {
        String raw = preferences.getString(key, null);
        return raw == null ? null : (T) serializer.decode(raw);
    }

    public boolean remove(String key, StorageMode mode) {
        return preferences.edit().remove(key).commit();
    }

    public Map<String, ?> getAll(StorageMode mode) {
        return preferences.getAll();
    }

    public boolean clear() {
        return preferences.edit().clear().commit();
    }

    /** The channel's directory, or the named one inside it; made when asked to and missing. */
    public File getDirectory(String name, boolean create, StorageMode mode) {
        File dir = new File(context.getFilesDir(), "cips/common/" + channel + "/assets");
        if (name != null) {
            dir = new File(dir, name);
        }
        if (create && !dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }
}
