/*
 * Subscribes to the remote config named hybrid_cashier_config for one user and keeps the latest
 * parsed switches in fields read through one-letter getters. Each change callback skips absent,
 * empty or unchanged text. It then parses the JSON, replaces all five values and calls every
 * registered listener in the order they were added.
 */
package com.meituan.android.hybridcashier.a;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.hybridcashier.AppDebugChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class HornConfig {
    private static final String TAG = "com.meituan.android.hybridcashier.a.d";

    private boolean hybridEnabled = false;
    private boolean prepareEnabled = false;
    private boolean sharkEnabled = false;
    private boolean offlineEnabled = false;
    /**
     * These defaults hold until the first successful parse: all switches off and a 3000 ms delay.
     */
    private long prepareDelay = 3000;

    private List<ConfigListener> listeners;
    private String lastConfig;

    HornConfig(Context context, String uid) {
        // register is called before listeners is assigned; notifyListeners returns early on a null
        // list.
        register(context, uid);
        listeners = new ArrayList<>(16);
    }

    private void register(Context context, String uid) {
        Map<String, Object> arg = new HashMap<>(8);
        // The user id is passed to the registration as its uid argument.
        arg.put("uid", uid);
        // The library's debug mode follows the app's debuggable flag.
        Horn.debug(context, AppDebugChecker.isDebuggable(context));
        Horn.register("hybrid_cashier_config", new HornCallback() {
            @Override
            public void onChanged(boolean exist, String config) {
                // A config reported as absent, or text of length zero, keeps the current values
                // and notifies nobody.
                if (!exist || config.length() <= 0) {
                    return;
                }
                if (TextUtils.equals(config, lastConfig)) {
                    return;
                }
                parseHornConfig(config);
            }
        }, arg);
    }

    private void parseHornConfig(String horn) {
        Log.d(TAG, "parseHornConfig: \u83b7\u53d6\u5230\u65b0\u914d\u7f6e\uff1a" + horn);
        try {
            JSONObject config = new JSONObject(horn);
            // Fields are read first and assigned together. A missing or mistyped key throws before
            // any field changes, notifying nobody.
            boolean hybrid = config.getBoolean("enable_hybrid_cashier");
            boolean prepare = config.getBoolean("enable_prepare");
            long delay = config.getLong("prepare_delay");
            boolean shark = config.getBoolean("enable_shark");
            boolean offline = config.getBoolean("enable_offline");
            hybridEnabled = hybrid;
            prepareEnabled = prepare;
            prepareDelay = delay;
            sharkEnabled = shark;
            offlineEnabled = offline;
            notifyListeners();
            // The text is recorded only when parsing succeeded, so the same text is not parsed again.
            lastConfig = horn;
        } catch (JSONException e) {
            // On failure lastConfig is left unchanged, so the same bad text is parsed again
            // whenever it is delivered again.
            e.printStackTrace();
        }
    }

    private void notifyListeners() {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        // Listeners run synchronously on the thread that delivered the config.
        for (ConfigListener listener: listeners) {
            listener.onConfigChanged();
        }
    }

    void addListener(ConfigListener listener) {
        // Duplicates are not filtered, so a listener added twice is notified twice per change.
        listeners.add(listener);
    }

    boolean a() {
        return hybridEnabled;
    }

    boolean b() {
        return prepareEnabled;
    }

    boolean c() {
        return sharkEnabled;
    }

    boolean d() {
        return offlineEnabled;
    }

    long e() {
        return prepareDelay;
    }
}
