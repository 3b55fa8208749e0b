/*
 * Callback with a single no-argument onReady notification.
 */
package com.dianping.lite.account.nativelogin.login;

public interface ReadyListener {
    void onReady();
}
