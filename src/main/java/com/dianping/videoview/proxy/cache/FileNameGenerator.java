package com.dianping.videoview.proxy.cache;

/**
 * Generates file name for url.
 *
 */
public interface FileNameGenerator {

    /**
     * Gets the full URL and returns a name for its cache file.
     */
    String generateName(String url);
}
