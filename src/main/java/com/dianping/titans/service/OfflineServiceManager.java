/*
 * Keeps one process-wide manager that hands each WebView its own OfflineWebHandler and owns the
 * stored offline configurations those handlers consult. Configurations live in one storage channel
 * keyed by scope URL prefix, plus a "GlobalConfig" entry filled asynchronously from the network on
 * first initialisation. saveConfigs, registerFromUrl and clearScope write or drop per-scope lists.
 * matchConfig reads them back, trying scopes that prefix the main document URL from most to least
 * specific before the global list. ensureInit must have succeeded before getInstance returns
 * non-null, and refreshSubscribedScopes clears any scope whose installed bundle version appears in
 * its subscription list.
 */
package com.dianping.titans.service;

import android.content.Context;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.meituan.android.cipstorage.StorageChannel;
import com.meituan.android.cipstorage.StorageMode;
import com.meituan.android.cipstorage.WriteCallback;
import com.sankuai.meituan.android.knb.KnbConfig;
import com.sankuai.meituan.android.knb.KnbExecutor;
import com.sankuai.meituan.android.knb.KnbRuntime;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * 
 * 通过{@link OfflineWebHandler} 为WebView提供离线数据；
 *
 */
public final class OfflineServiceManager {

    /**
     * Gates the debug logging throughout the package; volatile so a toggle from any thread is seen
     * at once.
     */
    public static volatile boolean debugEnabled = false;

    /**
     * Written once inside ensureInit's synchronized block; volatile is what lets the
     * unsynchronized first null check of the double-checked locking see a fully built manager.
     */
    private static volatile OfflineServiceManager instance;

    /**
     * Weak keys let a garbage-collected WebView drop out of the map even without releaseWebView;
     * WeakHashMap is not thread-safe, so every access here holds lock.
     */
    private final Map<WebView, OfflineWebHandler> webViewHandlers = new WeakHashMap<>();
    private final Object lock = new Object();
    /**
     * Application context, so this singleton does not keep an Activity alive.
     */
    private Context context;

    /**
     * Maps a scope to the bundle versions that should trigger its removal; guarded by
     * synchronizing on the map itself.
     */
    private final Map<String, List<String>> scopeSubscriptions = new HashMap<>();

    /**
     * Holds one List<ServiceConfig> per scope key and one under "GlobalConfig"; getScopes treats
     * every other key as a scope.
     */
    private StorageChannel configStorage;
    private Retrofit retrofit;

    private OfflineServiceManager(final Context context) {
        this.context = context.getApplicationContext();
        configStorage = StorageChannel.get(context, "s_config");
        // The JSON converter is added before Gson, so a JSONObject parameter is serialised by it
        // and every other type falls through to Gson.
        retrofit = new Retrofit.Builder()
                .baseUrl("http://i.example")
                .callFactory(UrlConnectionCallFactory.create())
                .addConverterFactory(new Converter.Factory() {
                    @Override
                    public Converter<JSONObject, RequestBody> requestBodyConverter(final Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
                        if (type == JSONObject.class) {
                            return new Converter<JSONObject, RequestBody>() {
                                @Override
                                public RequestBody convert(final JSONObject value) throws UnsupportedEncodingException {
                                    // A null JSONObject becomes an empty body rather than a
                                    // failure.
                                    return RequestBodyBuilder.build(value == null ? new byte[0] : value.toString().getBytes("UTF-8"), "application/json; charset=UTF-8");
                                }
                            };
                        }
                        // Returning null tells Retrofit to try the next factory, the Gson one.
                        return null;
                    }
                })
                .addConverterFactory(GsonConverterFactory.create(GsonProvider.getGson()))
                .build();
    }

    /**
     * Returns false only when no instance exists and context is null; the global config fetch is
     * started once, by the thread that creates the instance.
     */
    static boolean ensureInit(final Context context) { // DCLP
        if (OfflineServiceManager.instance == null) {
            synchronized (OfflineServiceManager.class) {
                if (OfflineServiceManager.instance == null && context != null) {
                    OfflineServiceManager.instance = new OfflineServiceManager(context);
                    OfflineServiceManager.instance.fetchGlobalConfig();
                }
            }
        }
        // Runs on every call, even when the instance already existed, so KnbConfig gets
        // initialised whichever entry point is hit first.
        if (!KnbConfig.isInitialized()) {
            KnbConfig.init(context);
        }
        return OfflineServiceManager.instance != null;
    }

    static OfflineServiceManager getInstance() {
        return OfflineServiceManager.instance;
    }

    public static OfflineServiceManager getOrInitInstance(final Context context) {
        // Skips ensureInit once an instance exists; otherwise returns null when initialisation
        // fails because context was null.
        return OfflineServiceManager.instance == null && !ensureInit(context) ? null : OfflineServiceManager.instance;
    }

    /**
     * 返回与WebView绑定的{@link OfflineWebHandler}，不存在时创建；
     * 通过{@link OfflineServiceManager#releaseWebView releaseWebView}解除绑定
     */
    public static OfflineWebHandler getWebViewHandler(final WebView webView) {
        // A successful ensureInit here guarantees getInstance below is non-null.
        if (webView == null || !ensureInit(webView.getContext())) {
            if (OfflineServiceManager.debugEnabled) {
                Log.e("knb_sw", "state error", new Exception());
            }
            return null;
        }
        final OfflineServiceManager mgr = OfflineServiceManager.getInstance();
        // Lookup and insert happen under one lock so two threads asking for the same WebView get
        // the same handler.
        synchronized (mgr.lock) {
            final OfflineWebHandler handler = mgr.webViewHandlers.get(webView);
            if (handler != null) {
                return handler;
            }
            final OfflineWebHandler nh = new OfflineWebHandler();
            mgr.webViewHandlers.put(webView, nh);
            return nh;
        }
    }

    public static void releaseWebView(final WebView wv) {
        if (wv == null) {
            return;
        }
        // Does not initialise; with no manager there is nothing bound to release.
        final OfflineServiceManager mgr = OfflineServiceManager.getInstance();
        if (mgr == null) {
            return;
        }
        // Cache bookkeeping is flushed and expired bundles cleaned before the handler is unbound.
        CacheManager.getInstance().saveScopes();
        OfflineBundleManager.cleanExpiredCache(mgr.getContext());
        synchronized (mgr.lock) {
            mgr.webViewHandlers.remove(wv);
        }
    }

    /**
     * Issues the request asynchronously and returns at once; the cleanup at the end runs without
     * waiting for the response.
     */
    private void fetchGlobalConfig() {
        retrofit.create(Api.class)
                .getServiceConfig("http://portal.example/knb/sw/global")
                .enqueue(new Callback<List<ServiceConfig>>() {
                    @Override
                    public void onResponse(Call<List<ServiceConfig>> call, Response<List<ServiceConfig>> response) {
                        try {
                            // The body is passed to storage as is; any exception from the write is
                            // only logged, leaving the previous global list in place.
                            configStorage.putObject("GlobalConfig", response.body(), new ServiceConfigSerializer(),
                                    new WriteCallback<List<ServiceConfig>>() {
                                        @Override
                                        public void onResult(boolean succeed, String key, StorageMode mode, String message) {
                                        }
                                    }, StorageMode.DEFAULT);
                        } catch (final Exception e) {
                            if (OfflineServiceManager.debugEnabled) {
                                Log.e("knb_sw", "swm global onResponse", e);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<ServiceConfig>> call, Throwable t) {
                        if (OfflineServiceManager.debugEnabled) {
                            Log.e("knb_sw", "swm onFailure", t);
                        }
                    }
                });
        OfflineBundleManager.cleanExpiredCache(context);
    }

    /**
     * 保存scope对应的配置
     * 
     * @param scope to identify, contract to 'scope' against ServiceConfig.scope
     *            matching
     * @param configs configs to use
     * @return if succeed.
     */
    public boolean saveConfigs(final String scope, final List<ServiceConfig> configs) {
        try {
            // With the remote switch off nothing is written and the caller sees false; the switch
            // defaults to on.
            if (!KnbConfig.getBoolean("switch_using_offline", true)) {
                return false;
            }
            if (OfflineServiceManager.debugEnabled) {
                Log.d("knb_sw", "rg: " + scope + " - " + configs, new Exception());
            }
            if (TextUtils.isEmpty(scope)) {
                return false;
            }
            storeConfigs(scope, configs);
            return true;
        } catch (Throwable e) {
            // Debug builds surface the failure to the caller; release builds turn it into false.
            if (KnbRuntime.isDebug()) {
                throw e;
            }
            return false;
        }
    }

    void registerFromUrl(final String url, final String configUrl, final OfflineWebHandler.RegisterCallback callback) {
        // The config download blocks, so it runs on the executor, and the callback is invoked on
        // that executor thread.
        KnbExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<ServiceConfig> t = retrofit.create(Api.class).getServiceConfig(configUrl)
                            .execute()
                            .body();
                    // Codes follow RegisterCallback: 4 for no body, -1 when saveConfigs refuses
                    // (including when the switch is off) or on any exception, 0 for success.
                    if (t == null) {
                        if (callback != null) {
                            callback.onResult(url, 4, "no config found");
                        }
                        return;
                    }
                    if (!saveConfigs(url, t)) {
                        if (callback != null) {
                            callback.onResult(url, -1, "save configs failed");
                        }
                        return;
                    }
                    if (callback != null) {
                        callback.onResult(url, 0, "succeed");
                    }
                } catch (final Exception e) {
                    if (OfflineServiceManager.debugEnabled) {
                        Log.e("knb_sw", "register.run, ", e);
                    }
                    if (callback != null) {
                        callback.onResult(url, -1, e.getMessage());
                    }
                }
            }
        });
    }

    public boolean clearScope(final String scope) {
        try {
            if (!KnbConfig.getBoolean("switch_using_offline", true)) {
                return false;
            }
            if (OfflineServiceManager.debugEnabled) {
                Log.d("knb_sw", "ur: " + scope, new Exception());
            }
            if (TextUtils.isEmpty(scope)) {
                return false;
            }
            // Passing null removes the stored list, so matchConfig stops considering this scope
            // before its cache and bundle are removed.
            storeConfigs(scope, null);
            CacheManager.getInstance().clearCache(scope);
            CacheManager.getInstance().removeBundleInfo(scope);
            // Bundle files are deleted asynchronously, so they may still exist briefly after this
            // returns true.
            OfflineBundleManager.deleteBundleAsync(scope);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    Retrofit getRetrofit() {
        return retrofit;
    }

    Context getContext() {
        return context;
    }

    private boolean storeConfigs(final String scope, final List<ServiceConfig> configs) {
        if (OfflineServiceManager.debugEnabled) {
            Log.d("knb_sw", "usc: " + scope + "\n" + configs);
        }
        if (TextUtils.isEmpty(scope)) {
            return false;
        }
        // An empty list is treated like null and deletes the key rather than storing an empty
        // array.
        if (configs == null || configs.isEmpty()) {
            configStorage.remove(scope, StorageMode.DEFAULT);
        } else {
            for (final ServiceConfig config : configs) {
                // Configs without their own scope inherit the key they are saved under, mutating
                // the caller's objects; loadFromCache and fetchFromNetwork use config.scope to
                // locate cache data.
                if (TextUtils.isEmpty(config.scope)) {
                    config.scope = scope;
                }
            }
            configStorage.putObject(scope, configs, new ServiceConfigSerializer(), StorageMode.DEFAULT);
        }
        return true;
    }

    Pair<String, ServiceConfig> matchConfig(final String url, final String mainDocUrl) {
        final boolean hasMainUrl = !TextUtils.isEmpty(mainDocUrl);
        final Set<String> sets = getScopes();

        final List<String> scopeList = new ArrayList<>();
        for (final String element : sets) {
            // With no main document URL no scope qualifies and only the global list is searched.
            final boolean scopeEnabled = hasMainUrl && mainDocUrl.startsWith(element);
            if (scopeEnabled) {
                scopeList.add(element);
            }
        }

        for (final String matchScope : scopeList) {
            final List<ServiceConfig> configs = configStorage.getObject(matchScope, new ServiceConfigSerializer(),
                    StorageMode.DEFAULT);
            // A scope key may hold no readable list; skip it and keep looking.
            if (configs == null) {
                continue;
            }
            for (final ServiceConfig config : configs) {
                if (config.match(url)) {
                    return Pair.create(matchScope, config);
                }
            }
        }

        // global
        final List<ServiceConfig> configs = configStorage.getObject("GlobalConfig", new ServiceConfigSerializer(),
                StorageMode.DEFAULT);
        // Global configs are searched only after every qualifying scope failed to match.
        if (configs != null) {
            for (final ServiceConfig config : configs) {
                if (config.match(url)) {
                    return Pair.create("GlobalConfig", config);
                }
            }
        }

        return null;
    }

    private Set<String> getScopes() {
        final Set<String> scopes = new TreeSet<>(new Comparator<String>() {
            @Override
            public int compare(String l, String r) {
                return r.compareTo(l);
            }
        });
        // Reads every key in the channel on each call, so cost grows with the number of saved
        // scopes.
        for (String scope : configStorage.getAll(StorageMode.DEFAULT).keySet()) {
            if ("GlobalConfig".equals(scope)) {
                continue;
            }
            try {
                scopes.add(scope); // 自动去重，并排序（逆序）
            } catch (final Exception e) {
                if (OfflineServiceManager.debugEnabled) {
                    Log.e("knb_sw", null, e);
                }
            }
        }
        return scopes;
    }

    public void putScopeSubscription(final String scope, final List<String> id) {
        if (TextUtils.isEmpty(scope)) {
            return;
        }
        synchronized (scopeSubscriptions) {
            // A later call for the same scope replaces its list; a null list is stored and later
            // ignored.
            scopeSubscriptions.put(scope, id);
        }
    }

    public void refreshSubscribedScopes() {
        final Map<String, List<String>> copy;
        synchronized (scopeSubscriptions) {
            // Snapshot under the lock so the tasks below run without holding it and later puts
            // cannot disturb iteration.
            copy = new HashMap<>(scopeSubscriptions);
        }
        for (Map.Entry<String, List<String>> entry : copy.entrySet()) {
            final String scope = entry.getKey();
            final List<String> subscriptions = entry.getValue();
            KnbExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Each scope is checked in its own task; a scope with no installed bundle is
                    // left alone.
                    final BundleLocation bl = OfflineBundleManager.getBundleLocation(scope);
                    if (bl == null) {
                        return;
                    }
                    // The list names versions to drop: only when the installed bundle's version is
                    // listed is the whole scope cleared.
                    if (subscriptions != null && subscriptions.contains(bl.version)) {
                        // 异步执行
                        clearScope(scope);
                    }
                }
            });
        }
    }
}
