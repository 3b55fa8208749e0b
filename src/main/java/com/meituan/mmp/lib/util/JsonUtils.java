/*
 * Converts between JSON objects, string maps and URL query strings.
 */
package com.meituan.mmp.lib.util;

import android.net.Uri;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsonUtils {

    /**
     * The object's members as strings; empty for null.
     */
    public static Map<String, String> toStringMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        if (json != null) {
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString turns numbers, booleans and nested values into their text.
                map.put(key, json.optString(key));
            }
        }
        return map;
    }

    public static String appendQueryParameters(String url, Map<String, String> params) {
        // Parameters are encoded and added after any existing query: a URL ending in ?x=1, given y
        // = "2 3", ends in ?x=1&y=2%203.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().toString();
    }
}
