/*
 * Holds the app's version number and version name as mutable static fields.
 */
package com.dianping.lite;

public class AppVersion {
    public static int versionCode = 121;
    public static String versionName = "1.2.1";
}
