package com.meituan.mmp.main;

import org.json.JSONObject;

/**
 * Where an API answers the page's call: with its result, or with a failure and what is known of
 * it.
 */
public interface IApiCallback {
    void onSuccess(JSONObject result);

    void onFail(JSONObject error);

    void onFail();
}
