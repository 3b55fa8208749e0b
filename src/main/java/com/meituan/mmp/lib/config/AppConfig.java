/*
 * Holds an app's id, version and readiness flags, and parses a JSON config string into window,
 * per-page, network-timeout and tab-bar sections. The page getters resolve each option through
 * getPageOption, which prefers an entry under window.pages and falls back to the window value.
 * Page paths are matched after normalizePagePath strips the query, fragment, leading slashes and
 * extension. Until parseConfig succeeds, the getters return their defaults, empty strings or null.
 * The directory getters delegate to MMPStorage, keyed by appId, and also by appVersion for the
 * storage dir.
 */
package com.meituan.mmp.lib.config;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.meituan.mmp.lib.log.Logger;
import com.meituan.mmp.lib.model.TabItemInfo;
import com.meituan.mmp.lib.util.MMPStorage;
import com.meituan.mmp.main.MMPEnvHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {

    private String appId;
    private String appVersion;
    private boolean ready = false;
    private String envVersion = "release";

    /**
     * Null until parseConfig parses valid JSON. Each section below stays null when its key is
     * absent.
     */
    private JSONObject config;
    private JSONObject window;
    private JSONObject pages;
    private TabBarConfig tabBar;
    private JSONObject networkTimeout;

    /**
     * Both fields are assigned before the check, and a null or empty appId then throws.
     */
    public AppConfig(String appId, String appVersion) {
        this.appId = appId;
        this.appVersion = appVersion;
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("appId must be not null!");
        }
    }

    public String currentUserId () {
        return MMPEnvHelper.getEnvInfo().getUserID();
    }

    public String getAppId() {
        return appId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public boolean getReady() {
        return ready;
    }

    public void setReady(boolean inReady) {
        this.ready = inReady;
    }

    public void setEnvVersion(String envVersion) {
        this.envVersion = envVersion;
    }

    public String getEnvVersion() {
        return envVersion;
    }

    /**
     * Each path ends with File.separator, so a file name can be appended directly. Only this
     * directory depends on appVersion.
     */
    public String getAppStorageDir(Context context) {
        return MMPStorage.getAppStorageDir(context, appId, appVersion).getAbsolutePath() + File.separator;
    }

    public String getAppDataDir(Context context) {
        return MMPStorage.getAppDataDir(context, appId).getAbsolutePath() + File.separator;
    }

    public String getAppFilesDir(Context context) {
        return MMPStorage.getAppFilesDir(context, appId).getAbsolutePath() + File.separator;
    }

    public String getAppLibDir(Context context) {
        return MMPStorage.getAppLibDir(context, appId).getAbsolutePath() + File.separator;
    }

    /**
     * Malformed JSON is logged rather than thrown. If an earlier call succeeded, config keeps that
     * earlier object, and the sections are read again from it.
     */
    public void parseConfig(String configStr) {
        try {
            config = new JSONObject(configStr);
        } catch (JSONException e) {
            Logger.error("AppConfig", String.format("config is not JSON format! config=%s", configStr));
        }
        // Reached only when no earlier call produced a config.
        if (config == null) {
            Logger.error("AppConfig", "config is not initialized!");
            return ;
        }

        // window and networkTimeout are replaced on every run. pages and tabBar are assigned only
        // when their sections exist, so otherwise they keep any earlier values.
        window = config.optJSONObject("window");
        if (window != null) {
            pages = window.optJSONObject("pages");
        }
        networkTimeout = config.optJSONObject("networkTimeout");
        JSONObject tabBarObj = config.optJSONObject("tabBar");
        if (tabBarObj != null) {
            tabBar = new TabBarConfig();
            // optString yields "" for a missing key, and the tab-bar getters treat "" as unset.
            tabBar.color = tabBarObj.optString("color");
            tabBar.selectedColor = tabBarObj.optString("selectedColor");
            tabBar.backgroundColor = tabBarObj.optString("backgroundColor");
            tabBar.borderStyle = tabBarObj.optString("borderStyle");
            tabBar.position = tabBarObj.optString("position");
            tabBar.list = tabBarObj.optJSONArray("list");
        }
    }

    /**
     * Looks up the per-page value first, then the window value. It returns null only when there is
     * no window section; otherwise it returns "" when neither level has the key. Example: with
     * window {backgroundColor:"#eee"} and pages {"a/b":{}}, the path "/a/b.html?x=1" normalizes to
     * "a/b". The page entry has no value, so "#eee" is returned.
     */
    private String getPageOption(String pagePath, String key) {
        if (window == null) {
            return null;
        }

        if (pages == null) {
            return window.optString(key);
        }
        JSONObject pageConfig = pages.optJSONObject(normalizePagePath(pagePath));
        if (pageConfig == null) {
            return window.optString(key);
        }
        String value = pageConfig.optString(key);
        if (TextUtils.isEmpty(value)) {
            return window.optString(key);
        }
        return value;
    }

    /**
     * The page the program opens first, or "" when the config names none.
     */
    public String getEntryPagePath() {
        return config == null ? "" : config.optString("entryPagePath");
    }

    /**
     * Returns "" when no config has been parsed or root is absent.
     */
    public String getRootDir() {
        if (config == null) {
            return "";
        }
        String value = config.optString("root");
        return TextUtils.isEmpty(value) ? "" : value;
    }

    /**
     * Keys under window.pages must be written in normalized form, without a leading slash or
     * extension, to match.
     */
    public boolean hasPage(String pagePath) {
        pagePath = normalizePagePath(pagePath);
        return pages != null && pages.has(pagePath);
    }

    public String getBackgroundColor(String pagePath) {
        String color = getPageOption(pagePath, "backgroundColor");
        // The default also applies when getPageOption returns null because there is no window
        // section.
        return TextUtils.isEmpty(color) ? "#ffffff" : color;
    }

    public String getNavigationBarBackgroundColor(String pagePath) {
        String color = getPageOption(pagePath, "navigationBarBackgroundColor");
        return TextUtils.isEmpty(color) ? "#000000" : color;
    }

    public String getNavigationBarTextColor(String pagePath) {
        String textStyle = getPageOption(pagePath, "navigationBarTextStyle");
        // Only the exact value "black" gives dark text. Any other value, including a missing one,
        // gives white.
        return "black".equals(textStyle) ? "#404040" : "#FFFFFF";
    }

    public String getNavigationBarTitle(String pagePath) {
        return getPageOption(pagePath, "navigationBarTitleText");
    }

    /**
     * The per-API timeout is keyed by api name. It is 60000 when the section or key is missing, or
     * when the value cannot be converted to a number.
     */
    public int getNetworkTimeout(String api) {
        if (networkTimeout != null) {
            return networkTimeout.optInt(api, 60000);
        }
        return 60000;
    }

    public boolean isPullDownRefreshEnabled(String pagePath) {
        // Accepts "true" in any case. A JSON boolean true also passes, because optString renders
        // it as "true".
        return "true".equalsIgnoreCase(getPageOption(pagePath, "enablePullDownRefresh"));
    }

    public String getTabBarBackgroundColor() {
        // A value that does not start with "#", such as a color name, is replaced by white.
        if (tabBar == null || TextUtils.isEmpty(tabBar.backgroundColor) || !tabBar.backgroundColor.startsWith("#")) {
            return "#ffffff";
        }
        return tabBar.backgroundColor;
    }

    public String getTabBarBorderColor() {
        if (tabBar != null && "white".equals(tabBar.borderStyle)) {
            return "#f5f5f5";
        }
        return "#e5e5e5";
    }

    public boolean isTabBarOnTop() {
        return tabBar != null && "top".equals(tabBar.position);
    }

    /**
     * Returns null when there is no tab list. Entries that are not objects, or are empty objects,
     * are skipped, and every item takes the bar-level colors.
     */
    public List<TabItemInfo> getTabBarItems() {
        if (tabBar == null || tabBar.list == null) {
            return null;
        }

        List<TabItemInfo> result = new ArrayList<>();
        for (int i = 0, size = tabBar.list.length(); i < size; i++) {
            JSONObject item = tabBar.list.optJSONObject(i);
            if (item == null || item.length() == 0) {
                continue;
            }

            TabItemInfo info = new TabItemInfo();
            info.color = tabBar.color;
            info.selectedColor = tabBar.selectedColor;
            info.iconPath = item.optString("iconPath");
            info.selectedIconPath = item.optString("selectedIconPath");
            info.text = item.optString("text");
            info.pagePath = item.optString("pagePath");
            result.add(info);
        }
        return result;
    }

    public boolean isTabPage(String pagePath) {
        if (TextUtils.isEmpty(pagePath)) {
            return false;
        }
        if (tabBar == null || tabBar.list == null) {
            return false;
        }

        // Only the argument is normalized. List entries are compared as written, so they must
        // already be in normalized form to match.
        pagePath = normalizePagePath(pagePath);
        for (int i = 0, size = tabBar.list.length(); i < size; i++) {
            JSONObject item = tabBar.list.optJSONObject(i);
            if (item == null) {
                continue;
            }
            if (pagePath.equals(item.optString("pagePath"))) {
                return true;
            }
        }
        return false;
    }

    // Drops query, fragment, leading slash and file extension from a page path
    public static String normalizePagePath(String pagePath) {
        if (TextUtils.isEmpty(pagePath)) {
            return "";
        }
        // A fixed scheme and host are prefixed so that Uri treats the input as a path. getPath
        // decodes it and drops ?query and #fragment, and substring(1) removes the slash added
        // after the host. Example: "/pages/home.html?id=1" gives "//pages/home.html", then
        // "/pages/home.html"; the loop leaves "pages/home.html", and "pages/home" is returned.
        String normalized = Uri.parse("mmp://app.example/" + pagePath).getPath().substring(1);
        while (normalized.startsWith("/")) {
            normalized = normalized.substring(1);
        }
        if (TextUtils.isEmpty(normalized)) {
            return "";
        }
        // Only the last dot is cut, so "a/b.c.html" becomes "a/b.c". A name that starts with a dot
        // is kept whole. A dot in a directory cuts there too: "v1.2/page" becomes "v1".
        int dotPos = normalized.lastIndexOf(".");
        if (dotPos > 0) {
            return normalized.substring(0, dotPos);
        }
        return normalized;
    }

    /**
     * Filled once in parseConfig. list stays the raw JSON array and is walked on each call to
     * getTabBarItems or isTabPage.
     */
    private static class TabBarConfig {
        String color;
        String selectedColor;
        String backgroundColor;
        String borderStyle;
        String position;
        JSONArray list;
    }
}
