/*
 * Reads the "sharkWhaleConfig" entry from NvLinker's config reader, copies its fields into
 * SharkConfig, and registers a listener so later changes to that key are applied the same way.
 * loadLubanConfig does nothing until NvLinker is initialized; after that an AtomicBoolean lets
 * only the first caller read and register, so repeat calls from SharkInitializer and
 * SharkConfig.doInit only log. applyConfigJson is the one path for both the first read and later
 * changes: it overwrites each setting it knows, with a default for any absent key, and then
 * rebuilds the tunnel config from the new values.
 */
package dianping.com.idleshark;

import android.text.TextUtils;

import com.dianping.nvtunnelkit.log.Logger;
import com.google.gson.JsonObject;

import dianping.com.nvlinker.NvLinker;
import dianping.com.nvlinker.api.ConfigChangeListener;
import dianping.com.nvlinker.api.ConfigReader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LubanConfigLoader {
    private final static AtomicBoolean initialized = new AtomicBoolean(false);

    public static void loadLubanConfig() {
        // Returning before the flag is touched lets a later call retry once NvLinker has been
        // initialized.
        if (!NvLinker.isInit()) {
            Logger.info("IdleShark/Luban", "initLubanReadConfig -> NVLinker is not init.");
            return;
        }
        if (initialized.get()) {
            return;
        }
        // The early get() is only a fast path; this compareAndSet guarantees a single thread reads
        // the config and adds the listener.
        if (initialized.compareAndSet(false, true)) {
            ConfigReader luban = NvLinker.getConfigReader();
            if (luban == null) {
                Logger.info("IdleShark/Luban", "initLubanReadConfig -> luban is null.");
            } else {
                JsonObject json = luban.get("sharkWhaleConfig");
                if (json == null || json.isJsonNull()) {
                    Logger.info("IdleShark/Luban", "initLubanReadConfig -> json is null.");
                } else {
                    try {
                        applyConfigJson(json.toString());
                    } catch (Throwable throwable) {
                        Logger.error("IdleShark/Luban", throwable);
                    }
                }
            }
            // Registered even when the reader or the entry was null, so a later push of the key
            // can still switch idle-shark on.
            NvLinker.addConfigListener("sharkWhaleConfig", configListener);
        }
        Logger.info("IdleShark/Luban", "initLubanReadConfig -> sEnableRemoteIdleShark: " + SharkConfig.isEnableRemoteIdleShark());
    }

    private static void applyConfigJson(String conf) throws JSONException {
        JSONObject json = new JSONObject(conf);
        // An empty object leaves everything as it was, but any non-empty one resets absent keys to
        // defaults: {"enableIdleShark":true} alone sets useCompression back to false and the http
        // and cip timeouts to 30000 (2G) and 25000 (other).
        if (json.length() == 0) {
            return;
        }
        // 通过Luban的开关控制flag确定请求是否经过idle-shark
        SharkConfig.setEnableRemoteIdleShark(json.optBoolean("enableIdleShark", false));
        // 上传失败时回退的URL列表
        JSONArray uploadFailoverUrlList = json.optJSONArray("uploadFailoverUrls");
        List<String> tmpList = new ArrayList<String>();
        // A missing array still stores an empty list, replacing the previous failover list; unlike
        // parseStringArray, empty strings are kept here.
        if (uploadFailoverUrlList != null) {
            tmpList.clear();
            for (int i = 0; i < uploadFailoverUrlList.length(); i++) {
                tmpList.add(uploadFailoverUrlList.getString(i));
            }
        }
        SharkConfig.setUploadFailoverUrls(tmpList);
        // 拒绝走idleshark的url

        SharkConfig.setRefuseUrls(parseStringArray(json.optJSONArray("refuseUrlList")));
        // Values under 1500 are not rejected here; the SharkConfig timeout getters swap them for
        // 30000 or 25000 when read.
        SharkConfig.setHttpTimeout2G(json.optInt("timeout.http.2G", 30000));
        SharkConfig.setHttpTimeoutOther(json.optInt("timeout.http.other", 25000));
        SharkConfig.setCipTimeout2G(json.optInt("timeout.cip.2G", 30000));
        SharkConfig.setCipTimeoutOther(json.optInt("timeout.cip.other", 25000));

        // 默认走https协议的URL列表
        JSONArray defaultHttpsUrlList = json.optJSONArray("defaultHttpsList");
        SharkConfig.setDefaultHttpsUrls(parseStringArray(defaultHttpsUrlList));

        // 哨鲸接口返回数据最大值
        SharkConfig.setMaxResponseBodyLength(json.optInt("max_response_body_length", 5));
        // 设置是否开始压缩，最大包阈值等
        SharkConfig.setMaxBodyLength(json.optInt("maxbodylength", 5 * 1024));
        SharkConfig.setUseCompression(json.optBoolean("useCompression", false));

        // 上传接口失败回退
        SharkConfig.setFailoverDataUpload(json.optBoolean("nt.isFailoverDataUpload", false));
        SharkConfig.setFailoverHttpUpload(json.optBoolean("nt.isFailoverHttpUpload", false));
        SharkConfig.setIpv6Whitelist(parseStringArray(json.optJSONArray("ipv6whitelist")));
        //是否在app切换到后台时，保持tunnel链接
        SharkConfig.setBackgroundEnabled(json.optBoolean("nv.backgroundEnable", false));
        //允许最大tunnel连接数
        SharkConfig.setMaxConnectionCount(json.optInt("nv.maxConnectionCount", 1));
        SharkConfig.setCloseTunnelWaitTime(json.optInt("nv.closeTunnelWaitTime", 0));

        SharkConfig.setWaitTunnelTime(json.optLong("nv.waitTunnelTime", 700));
        SharkConfig.setWaitEncryptTime(json.optLong("nv.waitEncryptTime", 700));
        SharkConfig.setTunnelKitUploadCatOn(json.optBoolean("tunnelKitUploadCatOn", false));
        // Must follow the timeout, wait-time and connection-count setters, because
        // createTunnelConfig reads them; calling it earlier would build the tunnel from the
        // previous values.
        SharkConfig.resetTunnelConfig();


        if (SharkConfig.isDebugEnabled()) {
            Logger.debug("IdleShark/Luban", "config: " + json);
        }
        Logger.info("IdleShark/Luban", "setConfig -> sEnableRemoteIdleShark: " + SharkConfig.isEnableRemoteIdleShark());
    }

    /**
     * Keeps each entry that TextUtils.isEmpty does not reject; a null array gives an empty list,
     * never null.
     */
    private static List<String> parseStringArray(JSONArray jsonArray) {
        List<String> tmpList = new ArrayList<String>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                String key = jsonArray.optString(i);
                if (!TextUtils.isEmpty(key)) {
                    tmpList.add(key);
                }
            }
        }
        return tmpList;
    }

    /**
     * Ignores other keys and null payloads; errors are only logged, and a parse failure part way
     * through leaves earlier settings applied and the tunnel config not rebuilt.
     */
    private static ConfigChangeListener configListener = new ConfigChangeListener() {
        @Override
        public void onChange(String key, JsonObject jsonObject) {
            if (key == null || !key.equals("sharkWhaleConfig")) {
                return;
            }
            if (jsonObject == null || jsonObject.isJsonNull()) {
                return;
            }
            Logger.info("IdleShark/Luban", "Idle-Shark Luban onChange...");
            try {
                applyConfigJson(jsonObject.toString());
            } catch (Throwable throwable) {
                Logger.error("IdleShark/Luban", throwable);
            }
        }
    };
}
