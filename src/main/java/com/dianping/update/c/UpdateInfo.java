/*
 * Plain data holder that Gson fills from an update-check response; each annotated field maps to
 * the JSON key of the same name.
 */
package com.dianping.update.c;

import com.google.gson.annotations.SerializedName;

public class UpdateInfo {

    @SerializedName("versionCode")
    public int versionCode;

    @SerializedName("appName")
    public String appName;

    @SerializedName("versionName")
    public String versionName;

    @SerializedName("versionTitle")
    public String versionTitle;

    /**
     * Has no annotation, so under Gson's default field naming it is still read from the key
     * "updateType".
     */
    public int updateType;

    // 文件的sha1值
    @SerializedName("downloadFileSha1")
    public String downloadFileSha1;

    // 下载地址
    @SerializedName("url")
    public String url;

    @SerializedName("versionImg")
    public String versionImg;

    /**
     * Likewise matched by its field name, "fileSize".
     */
    public int fileSize;

    @SerializedName("versionNote")
    public String versionNote;

    @SerializedName("versionSuggestion")
    public String versionSuggestion;
    @SerializedName("forceUpdate")
    public boolean forceUpdate;
    @SerializedName("updatePopButtonName")
    public String updatePopButtonName;

    @SerializedName("forceUpdateDesc")
    public String forceUpdateDesc;

    @SerializedName("huiduInvite")
    public boolean huiduInvite;

    @SerializedName("expiredVersionCode")
    public int expiredVersionCode;

    @SerializedName("updateDialogShowTime")
    public int updateDialogShowTime;
}
