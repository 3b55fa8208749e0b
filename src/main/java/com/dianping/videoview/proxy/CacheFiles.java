/*
 * Immutable bundle of the cache directory, file-naming rule, disk-usage processor and source info
 * store that proxy caches are built from. getCacheFile turns a URL into a path inside cacheDir
 * through the name generator.
 */
package com.dianping.videoview.proxy;

import com.dianping.videoview.proxy.cache.FileNameGenerator;
import com.dianping.videoview.proxy.cache.FileProcessor;
import com.dianping.videoview.cache.ItemCache;

import java.io.File;

/**
 * Contains the cache directory and helpers used to implement caching.
 */
class CacheFiles {

    public final File cacheDir;
    public final FileNameGenerator fileNameGenerator;
    public final FileProcessor diskUsage;
    public final ItemCache sourceInfoStore;

    CacheFiles(File cacheDir, FileNameGenerator fileNameGenerator,
            FileProcessor diskUsage, ItemCache sourceInfoStore) {
        this.cacheDir = cacheDir;
        this.fileNameGenerator = fileNameGenerator;
        this.diskUsage = diskUsage;
        this.sourceInfoStore = sourceInfoStore;
    }

    /**
     * Only computes the path; no file is created here.
     */
    File getCacheFile(String url) {
        String name = fileNameGenerator.generateName(url);
        return new File(cacheDir, name);
    }

}
