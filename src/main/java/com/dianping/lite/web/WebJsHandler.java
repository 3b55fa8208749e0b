/*
 * Extends BaseJsHandler, passing the JS call, event, result and permission hooks straight to the
 * superclass. Every perform overload, as well as start, queryResult, stop and refreshResult, has
 * an empty body, so none of them does any work or completes the callback it receives. Whatever
 * this handler does for web pages therefore comes from BaseJsHandler.
 */
package com.dianping.lite.web;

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
import com.dianping.titansadapter.BaseJsHandler;

import org.json.JSONObject;

public class WebJsHandler extends BaseJsHandler {

    /**
     * Behaviour is exactly that of BaseJsHandler.onJsCall for the same JSON object and callback.
     */
    @Override
    public void onJsCall(JSONObject javascriptObject, JsCallback<Object> callback) {
        super.onJsCall(javascriptObject, callback);
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void onJsEvent(JSONObject javascriptObject, JsCallback<Object> callback) {
        super.onJsEvent(javascriptObject, callback);
    }

    /**
     * Permission answers come unchanged from BaseJsHandler for the given perm code, as do
     * requestPermission's below.
     */
    @Override
    public boolean hasPermission(int perm) {
        return super.hasPermission(perm);
    }

    @Override
    public void onResult(int requestCode, JSONObject data, JsCallback<Object> callback) {
        // The request code and result data are handed on to the superclass without inspection.
        super.onResult(requestCode, data, callback);
    }

    @Override
    public boolean requestPermission(int perm) {
        return super.requestPermission(perm);
    }

    /**
     * Empty: an ActionParams request has no effect, and jsCallback is never invoked, as with the
     * other perform overloads below.
     */
    @Override
    public void perform(ActionParams jsBean, JsCallback<Object> jsCallback) {
    }

    @Override
    public void perform(QueryParams jsBean, JsCallback<Object> jsCallback) {
    }

    @Override
    public void perform(EventParams jsBean, JsCallback<Object> jsCallback) {
    }

    @Override
    public void perform(CommandParams jsBean, JsCallback<Object> jsCallback) {
    }

    @Override
    public void perform(OptionParams jsBean, JsCallback<Object> jsCallback) {
    }

    @Override
    public void perform(ResultQueryParams jsBean, JsCallback<JsResult> jsCallback) {
    }

    @Override
    public void perform(ResultCommandParams jsBean, JsCallback<JsResult> jsCallback) {
    }

    @Override
    public void perform(NotifyParams jsBean, JsCallback<Object> jsCallback) {
    }

    @Override
    public void perform(MessageParams jsBean, JsCallback<Object> jsCallback) {
    }

    /**
     * Empty, like queryResult, stop and refreshResult below; none of them reports back through its
     * callback.
     */
    @Override
    public void start(JsCallback<Object> jsCallback) {
    }

    @Override
    public void queryResult(JsCallback<JsResult> jsCallback) {
    }

    @Override
    public void stop(JsCallback<Object> jsCallback) {
    }

    @Override
    public void refreshResult(JsCallback<JsResult> jsCallback) {
    }
}
