/*
 * Stand-in for the native-bridge interfaces of the maker's JS-to-native SDK (which no registry
 * serves): one message from a page script, naming its module and method, with its callback id and
 * its data as JSON text. Nothing in this app makes one, as its web container has no JS bridge.
 */
package com.meituan.android.interfaces;

public class JsMessage {
    private final String moduleName;
    private final String methodName;
    private final String callbackId;
    private final String data;

    public JsMessage(String moduleName, String methodName, String callbackId, String data) {
        this.moduleName = moduleName;
        this.methodName = methodName;
        this.callbackId = callbackId;
        this.data = data;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getMethodName() {
        return methodName;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public String getData() {
        return data;
    }
}
