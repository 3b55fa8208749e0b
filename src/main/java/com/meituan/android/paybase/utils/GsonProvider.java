/*
 * Supplies one shared Gson instance, created lazily when getGson first initialises the holder
 * class.
 */
package com.meituan.android.paybase.utils;

import com.google.gson.Gson;

public final class GsonProvider {
    private GsonProvider() {

    }


    /**
     * 获取 Gson 实例
     */
    public static Gson getGson() {
        return GsonHolder.gson;
    }

    private static class GsonHolder {
        private static final Gson gson = new Gson();
    }
}
