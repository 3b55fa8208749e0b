package com.dianping.imagemanager.config;

/**
 * Makes the image loaders the bootstrap hands out; it sets none here.
 */
public interface ImageLoaderProvider {
}
