package com.sankuai.meituan.android.knb.util;

import android.net.Uri;

/** The parts of a web address that the offline rules compare. */
public final class UrlUtils {
    private UrlUtils() {
    }

    /** The address without its query and fragment: scheme, host and path. */
    public static String getFilePath(String url) {
        Uri uri = Uri.parse(url);
        return uri.buildUpon().clearQuery().fragment(null).build().toString();
    }

    /** The address without its query. */
    public static String removeQuery(String url) {
        return Uri.parse(url).buildUpon().clearQuery().build().toString();
    }
}
