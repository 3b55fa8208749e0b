/*
 * Callback pair fired when the app enters the foreground or the background.
 */
package com.meituan.crashreporter.lifecycle;

public interface ForegroundListener {

    void onForeground();

    void onBackground();

}
