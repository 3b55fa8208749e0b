package com.dianping.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept across launches, each under a group and a key with a lifetime in
 * milliseconds. A value reads as absent once it is older than the lifetime it was stored with,
 * or than the lifetime the reader gives.
 */
public class AppEnv {
    private static AppEnv instance;

    private final SharedPreferences prefs;

    private AppEnv(Context context) {
        prefs = context.getSharedPreferences("dp_app_env", Context.MODE_PRIVATE);
    }

    /**
     * Binds the store to the application's preferences; a later call binds it again, to the same
     * file.
     */
    public static synchronized void init(Context context) {
        instance = new AppEnv(context.getApplicationContext());
    }

    public static AppEnv getInstance() {
        return instance;
    }

    public String get(String group, String key, long lifetime) {
        String name = group + "/" + key;
        long storedAt = prefs.getLong(name + "#time", 0);
        long expiresAt = prefs.getLong(name + "#expires", 0);
        long now = System.currentTimeMillis();
        if (!prefs.contains(name) || now > expiresAt || now - storedAt > lifetime) {
            return null;
        }
        return prefs.getString(name, null);
    }

    public void put(String group, String key, String value, long lifetime) {
        String name = group + "/" + key;
        long now = System.currentTimeMillis();
        prefs.edit().putString(name, value).putLong(name + "#time", now).putLong(name + "#expires", now + lifetime).apply();
    }

    public String getString(String group, String key, long lifetime) {
        return get(group, key, lifetime);
    }

    public void putString(String group, String key, String value, long lifetime) {
        put(group, key, value, lifetime);
    }
}
