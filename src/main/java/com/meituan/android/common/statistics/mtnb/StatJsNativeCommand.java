/*
 * Runs the "log" method of JavaScript bridge calls. It parses the message's JSON data, passes its
 * "data" string to Statistics.JsToNative, and replies through the bridge with a map holding the
 * call's callback id and a status and message result. setJsBridge must be called before execute
 * handles a "log" call, because the reply goes through that bridge. Other method names get no
 * reply, and execute returns an empty string once it finishes, so results reach the caller only
 * through the bridge.
 */
package com.meituan.android.common.statistics.mtnb;

import android.text.TextUtils;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.JsonUtil;
import com.meituan.android.common.statistics.utils.LogUtil;
import com.meituan.android.interfaces.JsMessage;
import com.meituan.android.interfaces.JsNativeBridge;
import com.meituan.android.interfaces.JsNativeCommand;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StatJsNativeCommand implements JsNativeCommand {

    private static final String ERROR_MESSAGE = "server error!";
    private static final String SUCCESS_MESSAGE = "success!";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_STATUS = "status";
    private static final String KEY_DATA = "data";
    private static final String KEY_CALLBACK_ID = "callbackId";

    private static final String METHOD_LOG = "log";

    /**
     * Null until setJsBridge runs; a "log" call before that fails at the reply.
     */
    private JsNativeBridge jsNativeBridge;

    @Override
    public void init() {
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public String execute(JsMessage operationParam) {

        // Any method name other than "log" is ignored and sends no reply.
        if (METHOD_LOG.equals(operationParam.getMethodName())) {

            Map<String, Object> dataMap = new HashMap<>();

            String callbackId = operationParam.getCallbackId();

            dataMap.put(KEY_CALLBACK_ID,callbackId);

            try {
                // Missing or malformed data, or a missing "data" key, throws here and ends in the
                // catch branch with status 1.
                JSONObject jsonObject = new JSONObject(operationParam.getData());

                String jsData = jsonObject.getString(KEY_DATA);

                String result = Statistics.JsToNative(jsData);

                JSONObject resultJsonObject = new JSONObject();

                // A non-empty result must itself parse as a JSON object; if it does not, the catch
                // branch replies with status 1 instead.
                if (!TextUtils.isEmpty(result)) {
                    resultJsonObject.put(KEY_DATA, new JSONObject(result));
                    resultJsonObject.put(KEY_STATUS, 0);
                    resultJsonObject.put(KEY_MESSAGE, SUCCESS_MESSAGE);

                    dataMap.put(KEY_DATA,resultJsonObject);

                } else {
                    // A null or empty result from the statistics layer counts as a failure, status
                    // 1.
                    resultJsonObject.put(KEY_STATUS, 1);
                    resultJsonObject.put(KEY_MESSAGE, ERROR_MESSAGE);
                    dataMap.put(KEY_DATA,resultJsonObject);
                }

            } catch (Exception e) {

                LogUtil.e("statistics", "StatJsNativeCommand - execute: " + e.getMessage(), e);

                Map<String, Object> resultMap = new HashMap<>();

                resultMap.put(KEY_STATUS, 1);
                resultMap.put(KEY_MESSAGE, ERROR_MESSAGE);

                dataMap.put(KEY_DATA,resultMap);

            }

            // Sent for both success and failure, so each handled call gets exactly one reply with
            // its callback id.
            jsNativeBridge.reply(JsonUtil.mapToJSONString(dataMap));
        }

        return "";
    }

    @Override
    public void setJsBridge(JsNativeBridge jsNativeBridge) {
        this.jsNativeBridge = jsNativeBridge;
    }

    @Override
    public void addListener(JsNativeCommand.Listener listener) {
    }
}
