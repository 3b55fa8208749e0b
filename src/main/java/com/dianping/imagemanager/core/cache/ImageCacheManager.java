package com.dianping.imagemanager.core.cache;

import com.dianping.imagemanager.common.CacheSizeCalculator;
import com.squareup.picasso.Cache;
import com.squareup.picasso.LruCache;

/**
 * Owns the image library's memory cache, sized by CacheSizeCalculator when init() first runs.
 */
public class ImageCacheManager {
    private static Cache memoryCache;

    public void init() {
        synchronized (ImageCacheManager.class) {
            if (memoryCache == null) {
                memoryCache = new LruCache(CacheSizeCalculator.calculate());
            }
        }
    }

    public static synchronized Cache memoryCache() {
        return memoryCache;
    }
}
