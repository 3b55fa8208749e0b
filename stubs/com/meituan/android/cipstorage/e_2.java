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

public final class e_2 {
    private static final Map<String, e_2> CHANNELS = new HashMap<>();

    private final Context context;
    private final String channel;
    private final SharedPreferences preferences;

    private e_2(Context context, String channel) {
        this.context = context;
        this.channel = channel;
        preferences = context.getSharedPreferences("cips_" + channel, Context.MODE_PRIVATE);
    }

    public static synchronized e_2 a(Context context, String channel) {
        e_2 storage = CHANNELS.get(channel);
        if (storage == null) {
            storage = new e_2(context.getApplicationContext(), channel);
            CHANNELS.put(channel, storage);
        }
        return storage;
    }

    public String b(String key, String defaultValue, g mode) {
        return preferences.getString(key, defaultValue);
    }

    public boolean a(String key, String value, g mode) {
        return preferences.edit().putString(key, value).commit();
    }

    public <T> boolean a(String key, T value, ObjectSerializer serializer, g mode) {
        return a(key, serializer.encode(value), mode);
    }

    public <T> void a(String key, T value, ObjectSerializer serializer, q<T> callback, g mode) {
        boolean succeed = a(key, value, serializer, mode);
        callback.a(succeed, key, mode, succeed ? null : "not written");
    }

    /** Null when the key holds nothing. */
    @SuppressWarnings("unchecked")
    public <T> T a(String key, ObjectSerializer serializer, g mode) {
        String raw = preferences.getString(key, null);
        return raw == null ? null : (T) serializer.decode(raw);
    }

    public boolean b(String key, g mode) {
        return preferences.edit().remove(key).commit();
    }

    public Map<String, ?> b(g mode) {
        return preferences.getAll();
    }

    public boolean b() {
        return preferences.edit().clear().commit();
    }

    /** The channel's directory, or the named one inside it; made when asked to and missing. */
    public File c(String name, boolean create, g mode) {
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
