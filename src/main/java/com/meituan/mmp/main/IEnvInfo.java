/*
 * Host environment queries: app name, channel, user and device identifiers, version code, location
 * loader, app-path support, context and WebView user agent.
 */
package com.meituan.mmp.main;

import android.content.Context;
import android.support.annotation.Keep;

import com.meituan.mmp.lib.map.LocationLoader;

@Keep
public interface IEnvInfo {
    String getAppName();
    String getChannel();
    String getUserID();
    LocationLoader newLocationLoader();
    int getAppVersionCode();

    boolean isSupportAppPath(String appPath);

    Context getApplicationContext();

    String getUUID();

    String getWebViewUserAgent();
}
