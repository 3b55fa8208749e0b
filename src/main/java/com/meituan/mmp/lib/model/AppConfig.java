/*
 * Plain mutable holder of app metadata fields, with no behaviour of its own.
 */
package com.meituan.mmp.lib.model;

public class AppConfig {
    public String appId;
    public String appName;
    public String description;
    public String iconUrl;
    public String pagePath;
    public String appVersion;
}
