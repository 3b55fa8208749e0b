package com.sankuai.meituan.android.knb.util;

import android.net.Uri;
import android.os.Bundle;

public class UriUtil {
    /**
     * Puts each query parameter of the uri into the bundle as a string, over an extra of the same
     * name; a repeated parameter keeps its first value.
     */
    public static void appendParams(Uri uri, Bundle bundle) {
        if (uri == null || bundle == null || uri.isOpaque()) {
            return;
        }
        for (String name : uri.getQueryParameterNames()) {
            bundle.putString(name, uri.getQueryParameter(name));
        }
    }
}
