/*
 * Predicate that decides whether a URL belongs to an ActivityRouter route.
 */
package com.sankuai.meituan.android.knb.base;

import android.net.Uri;

/**
 * 匹配项接口
 */
public interface UrlMatcher {

    public boolean matches(Uri url);
}
