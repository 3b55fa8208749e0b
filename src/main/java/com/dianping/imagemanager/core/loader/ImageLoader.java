package com.dianping.imagemanager.core.loader;

import android.graphics.Bitmap;

import com.squareup.picasso.Picasso;

import java.io.IOException;

/**
 * Loads an image synchronously through the loader that LoaderContext set up, from its memory cache,
 * its disk cache or the network. Call it off the main thread, after ImageEnvironment.init.
 */
public class ImageLoader {
    private static final ImageLoader instance = new ImageLoader();

    public static ImageLoader getInstance() {
        return instance;
    }

    public ImageResult load(String url) {
        Picasso picasso = LoaderContext.picasso();
        Bitmap bitmap = null;
        if (picasso != null) {
            try {
                bitmap = picasso.load(url).get();
            } catch (IOException e) {
                // A failed load gives a result without an image.
            }
        }
        return new ImageResult(bitmap);
    }
}
