/*
 * Receives one custom event as JSON; EventDispatcher batches these per page.
 */
package com.meituan.mmp.main;

import android.support.annotation.Keep;

import org.json.JSONObject;

@Keep
public interface ICustomEventDispatch {
    void onCustomEventDispatch(JSONObject data);
}
