/*
 * Picks the Activity class that should handle an intent. It takes the URI from the intent data, or
 * else from the "url" extra, and tests it against the registered routes in list order.
 */
package com.sankuai.meituan.android.knb.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

class ActivityRouter {

    private static final String TAG = "c";

    /**
     * Pairs a URL predicate with the Activity class to open when the predicate accepts the URI.
     */
    static class Route {
        UrlMatcher matcher;
        Class target;
    }

    private static final ActivityRouter INSTANCE = new ActivityRouter();

    //默认的activity为基类
    private static Class defaultActivity = BaseKNBWebViewActivity.class;

    private ArrayList<Route> matchers = new ArrayList<>();

    private ActivityRouter() {
    }

    public static ActivityRouter getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null when no URI can be obtained. Otherwise it returns the first matching route's
     * target, or the base web activity when no route matches, so earlier routes win.
     */
    Class findTargetClass(Intent intent) {
        Uri uri = intent.getData();

        if (uri == null) {
            Bundle extras = intent.getExtras();

            if (extras != null) {
                // Any exception while reading or parsing the extra is swallowed, which leaves uri
                // null.
                try {
                    String url = extras.getString("url");

                    if (!TextUtils.isEmpty(url)) {
                        uri = Uri.parse(url);
                    }
                } catch (Exception e) {
                }
            }
        }

        if (uri == null) {
            return null;
        }

        for (int i = 0; i < matchers.size(); i++) {
            Route route = matchers.get(i);
            if (route != null && route.matcher.matches(uri)) {
                return route.target;
            }
        }
        return defaultActivity;
    }
}
