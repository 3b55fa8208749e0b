package com.meituan.mmp.lib.model;

/**
 * One tab of the app config's tab bar.
 */
public class TabItemInfo {
    public String color;
    public String selectedColor;
    public String iconPath;
    public String selectedIconPath;
    public String text;
    public String pagePath;
}
