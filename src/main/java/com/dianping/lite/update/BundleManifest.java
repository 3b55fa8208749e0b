/*
 * Gson model of the update-check response: a "bundles" array whose entries carry name, appid,
 * version, download url, icon and md5. AppUpdater reads only the first entry, and toString
 * serializes the model back to JSON.
 */
package com.dianping.lite.update;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BundleManifest {

    @SerializedName("bundles")
    List<BundleInfo> bundles;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    static class BundleInfo {
        @SerializedName("name")
        String name;
        @SerializedName("appid")
        String appId;
        @SerializedName("version")
        String version;
        @SerializedName("url")
        String url;
        @SerializedName("icon")
        String iconPath;
        @SerializedName("md5")
        String md5;
    }
}
