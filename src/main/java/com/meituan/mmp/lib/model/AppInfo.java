/*
 * An app descriptor that carries an id, raw extra JSON text and a path, and can cross Android
 * component boundaries as a Parcelable. The private Parcel constructor and writeToParcel must read
 * and write the three strings in the same order, and CREATOR connects them for the framework. No
 * setters exist, so values are fixed after construction. equals and hashCode compare the raw
 * strings, so instances work as map keys.
 */
package com.meituan.mmp.lib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppInfo implements Parcelable {

    private String appId;
    /**
     * Kept as unparsed JSON text; getExtra parses it on demand.
     */
    private String extra;
    private String path;

    /**
     * Field order must match writeToParcel exactly: appId, extra, path.
     */
    private AppInfo(Parcel in) {
        appId = in.readString();
        extra = in.readString();
        path = in.readString();
    }

    public AppInfo(String appId, String extra, String path) {
        this.appId = appId;
        this.extra = extra;
        this.path = path;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Parses on every call and returns a new object, so edits to the result do not persist. Null,
     * empty or malformed text all yield an empty JSONObject rather than null.
     */
    public JSONObject getExtra() {
        if (!TextUtils.isEmpty(extra)) {
            try {
                return new JSONObject(extra);
            } catch (JSONException ignored) {
            }
        }
        return new JSONObject();
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appId);
        dest.writeString(extra);
        dest.writeString(path);
    }

    public static final Parcelable.Creator<AppInfo> CREATOR
            = new Parcelable.Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AppInfo appInfo = (AppInfo) o;

        if (appId != null ? !appId.equals(appInfo.appId) : appInfo.appId != null) {
            return false;
        }
        // Compares text, not JSON content: {"a":1} and { "a": 1 } are unequal.
        if (extra != null ? !extra.equals(appInfo.extra) : appInfo.extra != null) {
            return false;
        }
        return path != null ? path.equals(appInfo.path) : appInfo.path == null;

    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals with the usual 31 multiplier, so equal
        // instances hash alike; null fields contribute 0.
        int result = appId != null ? appId.hashCode() : 0;
        result = 31 * result + (extra != null ? extra.hashCode() : 0);
        result = 31 * result + (path != null ? path.hashCode() : 0);
        return result;
    }
}
