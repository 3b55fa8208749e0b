/*
 * Gathers per-report metadata: the version name read once from a weakly held context, the network
 * type, and the config's ids and tag. It also holds an extras map whose entries are either fixed
 * values or ValueProviders, which are evaluated only when toJson builds the final JSON object.
 * Each config getter falls back to the same default CrashConfig uses when no config is set.
 */
package com.meituan.crashreporter;

import android.content.Context;

import com.meituan.crashreporter.util.AppInfo;
import com.meituan.crashreporter.util.NetworkUtils2;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportData {
    public String label;
    /**
     * 应用版本号
     */
    private String identity;
    private Map<String, Object> extras = new HashMap<>();

    private WeakReference<Context> contextRef;

    private CrashConfig config;

    /**
     * 获取应用版本号
     */
    public String getIdentity() {
        // The version name is cached after the first successful lookup. When the context is
        // missing or already collected, the method returns "" without caching, so a later call
        // tries again.
        if (identity == null) {
            if (contextRef == null) {
                return "";
            }
            Context context = contextRef.get();
            if (context == null) {
                return "";
            }
            identity = AppInfo.getVersionName(context);
        }
        return identity;
    }

    public String getAppId() {
        return config != null ? config.getAppId() : "";
    }

    public String getProcessName() {
        return config != null ? config.getProcessName() : "";
    }

    public String getUserId() {
        return config != null ? config.getUserId() : "";
    }

    public String getTag() {
        return config != null ? config.getTag() : "";
    }

    public String getExtraInfo() {
        return config != null ? config.getExtraInfo() : "";
    }

    public long getExpireTime() {
        return config != null ? config.getExpireTime() : -1;
    }

    public int getSampleRate() {
        return config != null ? config.getSampleRate() : 0;
    }

    public final String getNetworkType() {
        if (contextRef != null) {
            Context context = contextRef.get();
            if (context != null) {
                return NetworkUtils2.getNetworkType(context);
            }
        }
        // Returned when no context reference is held or the context has been collected.
        return "unknown";
    }


    /**
     * 动态生成数据的接口定义
     *
     * @param <T>
     */
    public interface ValueProvider<T> {
        /**
         * 获取数据
         */
        T get();
    }

    /**
     * Starts from the tag JSON and layers the extras on top, so an extras key with the same name
     * replaces the tag's value. A tag that is not valid JSON object text falls through to an empty
     * object.
     */
    public JSONObject toJson() {
        //先解析之前的tag信息，如果解析出来有误则重新new一个json
        JSONObject result;
        try {
            result = new JSONObject(getTag());
        } catch (JSONException e) {
            result = new JSONObject();
        }
        // Each entry is put under its own try, so a provider that throws, or a value JSONObject
        // refuses, drops only that key while the rest still go out.
        for (Map.Entry<String, Object> entry : extras.entrySet()) {
            try {
                if (entry.getValue() instanceof ValueProvider) {
                    result.put(entry.getKey(), ((ValueProvider<?>) entry.getValue()).get());
                } else {
                    result.put(entry.getKey(), entry.getValue());
                }
            } catch (Throwable e) {
            }
        }
        return result;
    }
}
