/*
 * Stand-in for the native-bridge interfaces of the maker's JS-to-native SDK (which no registry
 * serves): the bridge back to the page, which takes a command's reply as JSON text.
 */
package com.meituan.android.interfaces;

public interface JsNativeBridge {
    void reply(String reply);
}
