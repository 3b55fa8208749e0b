package com.dianping.imagemanager.core.loader;

import android.content.Context;

import com.dianping.imagemanager.config.ImageBootstrap;
import com.dianping.imagemanager.core.cache.ImageCacheManager;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

/**
 * The loader's context: on the first init it builds the Picasso instance that ImageLoader and the
 * image views use, on the environment's memory cache and the bootstrap's disk cache folder.
 */
public class LoaderContext {
    private static final long DISK_CACHE_BYTES = 50L * 1024 * 1024;
    private static Picasso picasso;

    public static synchronized void init(Context context) {
        if (picasso == null) {
            picasso = new Picasso.Builder(context.getApplicationContext())
                    .memoryCache(ImageCacheManager.memoryCache())
                    .downloader(new OkHttpDownloader(ImageBootstrap.getInstance().logger.directory, DISK_CACHE_BYTES))
                    .build();
        }
    }

    public static synchronized Picasso picasso() {
        return picasso;
    }
}
