/*
 * Stand-in for the native-bridge interfaces of the maker's JS-to-native SDK (which no registry
 * serves): a native command that runs a page's message and replies through the bridge it is given.
 */
package com.meituan.android.interfaces;

public interface b_2 {
    void init();

    String getVersion();

    String execute(JsMessage message);

    void setJsBridge(com.meituan.android.interfaces.a_2 bridge);

    void addListener(a_2 listener);

    /** A listener for a command's progress. */
    interface a_2 {
    }
}
