/*
 * Stand-in for the device uuid SDK (an outside library that no registry serves): a random id
 * made on first use and kept for the life of the installation.
 */
package com.meituan.uuid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UuidManager {
    private static final UuidManager instance = new UuidManager();

    public static UuidManager getInstance() {
        return instance;
    }

    public synchronized String getUuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("uuid_sdk", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
