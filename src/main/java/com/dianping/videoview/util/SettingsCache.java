/*
 * Stores integer settings either in an in-process map or in a named SharedPreferences file, chosen
 * per call by cacheType: 0 selects memory, and any other value selects the file. getValue,
 * putValue and removeValue share this dispatch, and each ignores calls with an empty name or key.
 * One SharedPreferences handle is kept and reopened whenever a different file name is passed.
 */
package com.dianping.videoview.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dianping.videoview.manager.VideoViewManager;

import java.util.HashMap;

public class SettingsCache {
    private SharedPreferences preferences;
    /**
     * Name of the file behind preferences; it is compared on every call to decide whether to
     * reopen.
     */
    private String preferencesName;

    private static class SettingsCacheHolder {
        static final SettingsCache instance = new SettingsCache();
    }

    public static SettingsCache getInstance() {
        return SettingsCacheHolder.instance;
    }

    private SettingsCache() {
    }

    /**
     * Maps a file name to its key-value map for cacheType 0; the contents are lost when the
     * process ends and are separate from the preferences file of the same name.
     */
    private HashMap<String, HashMap<String, Integer>> memoryCache = new HashMap();

    /**
     * Returns -1 for an empty name or key, a missing entry or a failure, so a stored -1 cannot be
     * told apart from absence.
     */
    public int getValue(int cacheType, String preferencesName, String key) {
        if (TextUtils.isEmpty(preferencesName) || TextUtils.isEmpty(key)) {
            return -1;
        }
        HashMap<String, Integer> hashMap;
        if (cacheType == 0) {
            hashMap = this.memoryCache.get(preferencesName);
            if (hashMap != null) {
                Integer valueInt = hashMap.get(key);
                if (valueInt != null) {
                    return valueInt.intValue();
                }
                return -1;
            }
            return -1;
        }
        try {
            // Alternating between two names reopens the file on each call; the handle comes from
            // VideoViewManager's application context.
            if (this.preferences == null || !preferencesName.equals(this.preferencesName)) {
                this.preferences = VideoViewManager.getInstance().appContext.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
                this.preferencesName = preferencesName;
            }
            return this.preferences.getInt(key, -1);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public void putValue(int cacheType, String preferencesName, String key, int value) {
        if (!TextUtils.isEmpty(preferencesName) && !TextUtils.isEmpty(key)) {
            HashMap<String, Integer> hashMap;
            if (cacheType == 0) {
                hashMap = this.memoryCache.get(preferencesName);
                if (hashMap == null) {
                    hashMap = new HashMap();
                    this.memoryCache.put(preferencesName, hashMap);
                }
                hashMap.put(key, Integer.valueOf(value));
                return;
            }
            try {
                if (this.preferences == null || !preferencesName.equals(this.preferencesName)) {
                    this.preferences = VideoViewManager.getInstance().appContext.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
                    this.preferencesName = preferencesName;
                }
                // commit writes synchronously on the calling thread; any exception is printed and
                // swallowed.
                this.preferences.edit().putInt(key, value).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void removeValue(int cacheType, String preferencesName, String key) {
        if (!TextUtils.isEmpty(preferencesName) && !TextUtils.isEmpty(key)) {
            HashMap<String, Integer> hashMap;
            if (cacheType == 0) {
                hashMap = this.memoryCache.get(preferencesName);
                // Removing from a name never written to memory does nothing.
                if (hashMap != null) {
                    hashMap.remove(key);
                    return;
                }
                return;
            }
            try {
                if (this.preferences == null || !preferencesName.equals(this.preferencesName)) {
                    this.preferences = VideoViewManager.getInstance().appContext.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
                    this.preferencesName = preferencesName;
                }
                this.preferences.edit().remove(key).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
