package com.dianping.imagemanager.download;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * Gets the image loader ready to fetch pictures for a screen.
 */
public class ImageDownloader {
    private final Context context;

    public ImageDownloader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void init() {
        Picasso.with(context);
    }
}
