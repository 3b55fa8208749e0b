package com.dianping.imagemanager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.dianping.imagemanager.config.ImageEnvironment;
import com.dianping.imagemanager.core.loader.LoaderContext;

/**
 * An image view that shows a picture from a URL. The image environment's Picasso loads it on its
 * worker threads, keeps it in the environment's memory and disk caches, and shows the placeholder
 * while loading and the error image when the load fails.
 */
public class DPNetworkImageView extends DPImageView {
    static final int PLACEHOLDER_COLOR = Color.rgb(0xEE, 0xEE, 0xEE);
    static final int ERROR_COLOR = Color.rgb(0xCC, 0xCC, 0xCC);

    public DPNetworkImageView(Context context) {
        super(context);
    }

    public DPNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(String url) {
        if (TextUtils.isEmpty(url)) {
            setImageDrawable(new ColorDrawable(ERROR_COLOR));
            return;
        }
        ImageEnvironment.getInstance().init(getContext());
        LoaderContext.picasso().load(url).placeholder(new ColorDrawable(PLACEHOLDER_COLOR))
                .error(new ColorDrawable(ERROR_COLOR)).into(this);
    }
}
