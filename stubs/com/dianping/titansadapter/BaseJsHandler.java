/*
 * Stand-in for the web container's JS handler base (the maker's SDK, which no registry serves).
 * The container hands a page script's calls, events and results to an app's handler through these
 * hooks; the base takes each call and gives no answer, and allows every permission, as this app's
 * container has no permission levels. Nothing in this app registers a handler: its web container
 * has no JS bridge.
 */
package com.dianping.titansadapter;

import com.dianping.jsbridge.JsResult;
import com.dianping.jsbridge.params.ActionParams;
import com.dianping.jsbridge.params.CommandParams;
import com.dianping.jsbridge.params.EventParams;
import com.dianping.jsbridge.params.MessageParams;
import com.dianping.jsbridge.params.NotifyParams;
import com.dianping.jsbridge.params.OptionParams;
import com.dianping.jsbridge.params.QueryParams;
import com.dianping.jsbridge.params.ResultCommandParams;
import com.dianping.jsbridge.params.ResultQueryParams;
import com.dianping.titans.js.JsCallback;

import org.json.JSONObject;

public abstract class BaseJsHandler {

    public void onJsCall(JSONObject javascriptObject, JsCallback<Object> callback) {
    }

    public void onJsEvent(JSONObject javascriptObject, JsCallback<Object> callback) {
    }

    public void onResult(int requestCode, JSONObject data, JsCallback<Object> callback) {
    }

    public void release() {
    }

    public boolean hasPermission(int perm) {
        return true;
    }

    public boolean requestPermission(int perm) {
        return hasPermission(perm);
    }

    public void perform(ActionParams jsBean, JsCallback<Object> jsCallback) {
    }

    public void perform(QueryParams jsBean, JsCallback<Object> jsCallback) {
    }

    public void perform(EventParams jsBean, JsCallback<Object> jsCallback) {
    }

    public void perform(CommandParams jsBean, JsCallback<Object> jsCallback) {
    }

    public void perform(OptionParams jsBean, JsCallback<Object> jsCallback) {
    }

    public void perform(ResultQueryParams jsBean, JsCallback<JsResult> jsCallback) {
    }

    public void perform(ResultCommandParams jsBean, JsCallback<JsResult> jsCallback) {
    }

    public void perform(NotifyParams jsBean, JsCallback<Object> jsCallback) {
    }

    public void perform(MessageParams jsBean, JsCallback<Object> jsCallback) {
    }

    public void start(JsCallback<Object> jsCallback) {
    }

    public void queryResult(JsCallback<JsResult> jsCallback) {
    }

    public void stop(JsCallback<Object> jsCallback) {
    }

    public void refreshResult(JsCallback<JsResult> jsCallback) {
    }
}
