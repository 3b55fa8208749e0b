package com.meituan.android.common.statistics.utils;

import org.json.JSONObject;

import java.util.Map;

/**
 * Part of the statistics SDK stand-in: JSON text of a map, its nested maps and JSON objects kept.
 */
public class JsonUtil {
    public static String mapToJSONString(Map<String, Object> map) {
        return new JSONObject(map).toString();
    }
}
