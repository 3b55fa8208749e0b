/*
 * Contract for storing and retrieving CacheEntry objects by a string key.
 */
package com.dianping.videoview.cache;

import com.dianping.videoview.proxy.CacheEntry;

public interface ItemCache {
    void put(String key, CacheEntry entry);

    CacheEntry get(String key);
}
