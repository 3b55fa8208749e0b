/*
 * Stand-in for the native-bridge interfaces of the maker's JS-to-native SDK (which no registry
 * serves): a native command that runs a page's message and replies through the bridge it is given.
 */
package com.meituan.android.interfaces;

public interface JsNativeCommand {
    void init();

    String getVersion();

    String execute(JsMessage message);

    void setJsBridge(JsNativeBridge bridge);

    void addListener(Listener listener);

    /** A listener for a command's progress. */
    interface Listener {
    }
}
