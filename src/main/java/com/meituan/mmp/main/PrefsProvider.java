/*
 * Lets the host supply the SharedPreferences for a given context and name.
 */
package com.meituan.mmp.main;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * sharedPreference控制
 */
public interface PrefsProvider {
    SharedPreferences getSharedPreferences(Context context, String name);
}
