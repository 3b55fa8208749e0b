/*
 * Gson model of one Luban module, with short JSON keys bound by @SerializedName. mapIsEquals
 * compares parameter maps leniently, and deepCopy builds a new instance in which the data
 * JsonObject is cloned while the other fields, including the moduleParam map, are copied as
 * references.
 */
package com.dianping.luban;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import dianping.com.nvlinker.reflect.ReflectUtil;

import java.util.Map;
import java.util.Set;

public class LubanModuleInfo {
    @SerializedName("t")
    public String timeStamp;
    @SerializedName("d")
    public String dataVersion;
    @SerializedName("m1")
    public String moduleName;
    @SerializedName("m2")
    public Map<String, String> moduleParam;

    @SerializedName("o")
    public int opType;

    @SerializedName("md5")
    public String md5;

    @SerializedName("p")
    public String patch;

    @SerializedName("d1")
    public JsonObject data;

    @SerializedName("m3")
    public String oldMd5;
    @SerializedName("d2")
    public String oldVersion;
    @SerializedName("c1")
    public int error;
    @SerializedName("u1")
    public String utm;
    /**
     * transient, so Gson neither writes nor reads it; every instance gets its own creation time,
     * including deepCopy results.
     */
    transient long time = System.currentTimeMillis();

    /**
     * Null and empty maps are equal and sizes must match; then a key differs only when both values
     * are non-empty and unequal. Example: {a:"1"} vs {a:"2"} is unequal, but {a:"1"} vs {a:""} is
     * equal, and {a:"1"} vs {b:"2"} is equal too, since b.get("a") is null.
     */
    public static boolean mapIsEquals(Map<String, String> a, Map<String, String> b) {
        int sa = a == null ? 0 : a.size();
        int sb = b == null ? 0 : b.size();

        if (sa != sb)
            return false;
        if (sa == 0)
            return true;

        Set<String> keys = a.keySet();
        for (String k : keys) {
            String va = a.get(k);
            String vb = b.get(k);

            if (!TextUtils.isEmpty(va) && !TextUtils.isEmpty(vb) && !va.equals(vb)) {
                return false;
            }
        }
        return true;
    }

    LubanModuleInfo deepCopy() {
        LubanModuleInfo m = new LubanModuleInfo();
        m.timeStamp = timeStamp;
        m.dataVersion = dataVersion;
        m.moduleName = moduleName;
        m.moduleParam = moduleParam;
        m.opType = opType;
        m.md5 = md5;
        m.patch = patch;
        m.oldMd5 = oldMd5;
        m.oldVersion = oldVersion;
        m.error = error;
        m.utm = utm;
        // Any Throwable from the direct deepCopy call falls back to calling deepCopy by
        // reflection; if that also fails, the copy's data stays null.
        try {
            if (data != null)
                m.data = data.deepCopy();
        } catch (Throwable e) {
            try {
                if (data != null)
                    m.data = (JsonObject) ReflectUtil.invokeNoArg(data, "deepCopy");
            } catch (Throwable e2) {
            }
        }
        return m;
    }
}
