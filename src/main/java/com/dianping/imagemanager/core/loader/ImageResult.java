package com.dianping.imagemanager.core.loader;

/**
 * What a load gave: the decoded image, or null when the load failed.
 */
public class ImageResult {
    private final Object image;

    public ImageResult(Object image) {
        this.image = image;
    }

    @SuppressWarnings("unchecked")
    public <T> T getImage() {
        return (T) image;
    }
}
