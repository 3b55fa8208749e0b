/*
 * Supplies the ItemCache implementation, building an ItemCacheImpl around the given context.
 */
package com.dianping.videoview.cache;

import android.content.Context;

public class CacheFactory {
    public static ItemCache create(Context context) {
        return new ItemCacheImpl(context);
    }
}
