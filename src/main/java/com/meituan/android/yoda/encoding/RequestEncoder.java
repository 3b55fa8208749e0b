package com.meituan.android.yoda.encoding;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body a check sends: the screen's data as JSON, with the request code it answers.
 */
public class RequestEncoder {
    public static String encode(JSONObject data, String requestCode) {
        try {
            return new JSONObject(data.toString()).put("requestCode", requestCode).toString();
        } catch (JSONException e) {
            return data.toString();
        }
    }
}
