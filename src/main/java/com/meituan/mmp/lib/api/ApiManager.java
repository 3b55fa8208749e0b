package com.meituan.mmp.lib.api;

import com.meituan.mmp.main.ActivityHost;
import com.meituan.mmp.main.CustomApi;
import com.meituan.mmp.main.IApiCallback;
import com.meituan.mmp.main.MMPEnvHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes an API call by name: to the runtime's own APIs first, then to the host's APIs that
 * MMPEnvHelper holds, each told its host and app id before it runs.
 */
public class ApiManager {
    private final Map<String, BaseApi> apis = new HashMap<>();
    private final ActivityHost host;
    private final String appId;
    private CustomApi running;
    private IApiCallback runningCallback;
    private CustomApi launching;
    private IApiCallback launchingCallback;

    public ApiManager(ActivityHost host, String appId) {
        this.host = host;
        this.appId = appId;
    }

    public void register(BaseApi api) {
        for (String name : api.getApiNames()) {
            apis.put(name, api);
        }
        api.onCreate();
    }

    /**
     * False when no API has the name; the callback is then not called.
     */
    public boolean invoke(String name, JSONObject param, IApiCallback callback) {
        BaseApi api = apis.get(name);
        if (api != null) {
            api.invoke(name, param, callback);
            return true;
        }
        CustomApi custom = MMPEnvHelper.getCustomApi(name);
        if (custom == null) {
            return false;
        }
        custom.setActivityAndAppId(host, appId);
        running = custom;
        runningCallback = callback;
        try {
            custom.invoke(name, param, callback);
        } finally {
            running = null;
            runningCallback = null;
        }
        return true;
    }

    /** The host API now running starts a screen for a result: the result goes back to it. */
    public void onLaunchForResult() {
        if (running != null) {
            launching = running;
            launchingCallback = runningCallback;
        }
    }

    /**
     * A screen that a host API started for a result (request code 97) has ended: the API that
     * started it hears of it, with the screen's result code.
     */
    public void onActivityResult(int resultCode, android.content.Intent data) {
        if (launching != null) {
            launching.onActivityResult(resultCode, data, launchingCallback);
        }
    }

    public void destroy() {
        for (BaseApi api : new java.util.HashSet<>(apis.values())) {
            api.onDestroy();
        }
    }
}
