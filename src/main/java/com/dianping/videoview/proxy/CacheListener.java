package com.dianping.videoview.proxy;

import java.io.File;

/**
 * Listener to be notified about cache downloading progress.
 *
 */
public interface CacheListener {

    /**
     * percentsAvailable is the share of the resource cached so far; 100 means complete.
     */
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
