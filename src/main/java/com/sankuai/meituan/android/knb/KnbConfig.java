package com.sankuai.meituan.android.knb;

import android.content.Context;

import com.meituan.android.common.horn.Horn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The web container's settings from the app: its Provider, which the app sets at start, and its
 * switches, read once from the remote config "knb_config".
 */
public class KnbConfig {

    /** What the app tells the web container; a null answer leaves the container's default. */
    public interface Provider {
        String getAppName();

        String getTitle();

        /** The link prefix under which a url opens in the web screen, e.g. "dplite://web". */
        String getWebScheme();

        String getUserAgent();

        String getAppVersion();

        String getChannel();

        String getCityId();

        String getUserId();

        String getToken();

        String getDeviceId();
    }

    private static Provider provider;

    public static void setProvider(Provider provider) {
        KnbConfig.provider = provider;
    }

    /** Null until the app has set one. */
    public static Provider getProvider() {
        return provider;
    }

    private static volatile JSONObject switches;

    public static boolean isInitialized() {
        return switches != null;
    }

    public static void init(Context context) {
        KnbRuntime.getInstance().setContext(context);
        Horn.register("knb_config", (exist, config) -> {
            try {
                switches = exist ? new JSONObject(config) : new JSONObject();
            } catch (JSONException e) {
                switches = new JSONObject();
            }
        }, null);
    }

    /** The switch's value, or the default when the config has none. */
    public static boolean getBoolean(String key, boolean defaultValue) {
        JSONObject current = switches;
        return current == null ? defaultValue : current.optBoolean(key, defaultValue);
    }
}
