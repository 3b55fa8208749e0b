/*
 * Reads long values from a SharedPreferences file that MMPEnvHelper opens by a fixed name in the
 * constructor.
 */
package com.meituan.mmp.lib.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.meituan.mmp.main.MMPEnvHelper;

public class HornConfigStore {

    private Context context;
    SharedPreferences prefs = null;

    public HornConfigStore(Context context) {
        this.context = context;
        prefs = MMPEnvHelper.getSharedPreferences(this.context, "mmp_horn_config");
    }

    public long getLongValue(String key) {
        // A missing key yields 172800000, which is 2*24*60*60*1000.
        return this.prefs.getLong(key, 2 * 24 * 60 * 60 * 1000); // 默认为两天的毫秒数
    }
}
