package com.dianping.imagemanager.download;

import android.content.Context;

import com.dianping.imagemanager.config.ImageEnvironment;
import com.squareup.picasso.Picasso;

/**
 * Gets the image library ready to fetch pictures for a screen: its environment, and the loader
 * the image views use.
 */
public class ImageDownloader {
    private final Context context;

    public ImageDownloader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void init() {
        ImageEnvironment.getInstance().init(context);
        Picasso.with(context);
    }
}
