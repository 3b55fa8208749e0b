package com.sankuai.meituan.android.knb.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sankuai.meituan.android.knb.image.ImageData;

/**
 * Lazily builds one Gson with ImageDeserializer registered for ImageData, and shares it with the
 * network code, such as the Retrofit converter.
 */
class GsonHolder {

    private static GsonHolder instance;
    private final GsonBuilder builder;
    private final Gson gson;

    private GsonHolder() {
        this.builder = new GsonBuilder();
        this.builder.registerTypeAdapter(ImageData.class, new ImageDeserializer());
        this.gson = this.builder.create();
    }

    public static GsonHolder getInstance() {
        if (instance == null) {
            instance = new GsonHolder();
        }
        return instance;
    }

    public Gson getGson() {
        return gson;
    }
}
