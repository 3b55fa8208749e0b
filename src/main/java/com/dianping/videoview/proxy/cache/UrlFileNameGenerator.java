/*
 * Maps a URL to a cache file name. The base name comes from ProxyCacheUtils.nameForUrl, and the
 * URL's short extension is appended when one is found.
 */
package com.dianping.videoview.proxy.cache;

import android.text.TextUtils;

import com.dianping.videoview.proxy.ProxyCacheUtils;

/**
 * Names files for cache.
 * 把 URL 映射到文件名上
 *
 */
public class UrlFileNameGenerator implements FileNameGenerator {

    @Override
    public String generateName(String url) {
        String extension = extractExtension(url);
        String name = ProxyCacheUtils.nameForUrl(url);
        return TextUtils.isEmpty(extension) ? name : name + "." + extension;
    }

    private String extractExtension(String url) {
        int dotIndex = url.lastIndexOf('.');
        int slashIndex = url.lastIndexOf('/');
        // A dot counts only if it comes after the last slash and has at most four characters after
        // it: "…/v.mp4" gives "mp4", while "host.com/video" gives none.
        String extension = dotIndex != -1 && dotIndex > slashIndex &&
                dotIndex + 2 + 4 > url.length() ? url.substring(dotIndex + 1, url.length()) : "";
        return extension;
    }


}
