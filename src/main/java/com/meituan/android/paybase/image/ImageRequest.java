/*
 * Fluent image-loading request. Every method returns an ImageRequest, so calls such as load,
 * setSize, transform and into can be chained in one expression.
 */
package com.meituan.android.paybase.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImageRequest {

    ImageRequest setPlaceholder(int resourceId);

    ImageRequest setSize(int width, int height);

    ImageRequest setConfig(Bitmap.Config pixelFormat);

    ImageRequest into(ImageView imageView);

    ImageRequest transform(ImageTransform transformation);

    ImageRequest build();

    ImageRequest load(String imageUrl);

    ImageRequest submit();
}
