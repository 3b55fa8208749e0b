/*
 * Serves WebView resource requests for one page from offline bundles, falling back to a network
 * fetch that fills the cache as it is read. loadOffline matches the requested URL against
 * OfflineServiceManager's configs using the main document URL set by setMainDocUrl, checks that
 * the scope's bundle is fresh, then fills a ResourceResponse from the cache file or the network.
 * Cache reads hold a per-file read count that CacheFileInputStream releases on close. register and
 * unregister let the page add or drop a scope whose configs come from a remote URL.
 */
package com.dianping.titans.service;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;

import com.sankuai.meituan.android.knb.KnbConfig;
import com.sankuai.meituan.android.knb.KnbRuntime;
import com.sankuai.meituan.android.knb.debug.DebugSettings;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 为WebView提供离线数据；{@link ResourceResponse} 承载包内数据；
 * {@link OfflineServiceManager}
 */
public final class OfflineWebHandler {
    public static interface RegisterCallback {
        /**
         * @param code - 0，成功；1，scope不合法；2，配置地址为空；3，scheme禁止；4，返回无效配置；-1，异常
         */
        void onResult(String scope, int code, String message);
    }

    /**
     * Only schemes listed here may be registered as scopes; the comparison is exact and
     * case-sensitive, so "HTTPS" is rejected.
     */
    private static final String[] SCHEMES = {"https"};

    /**
     * Both fields are written by setMainDocUrl and read by loadOffline and register without a
     * lock; volatile makes the latest value visible.
     */
    private volatile String mainDocUrl;
    private volatile boolean offlineEnabled = true;

    public void setMainDocUrl(final String mainDocUrl) {
        this.mainDocUrl = mainDocUrl;
        final Uri uri = Uri.parse(mainDocUrl);
        offlineEnabled = uri != null && uri.isHierarchical() && !"0".equals(uri.getQueryParameter("offline"));
    }

    public String getMainDocUrl() {
        return mainDocUrl;
    }

    /**
     * A scope's cache counts only if its bundle info exists, is available, and was updated no more
     * than maxAge ago; updated 5000 ms ago with maxAge 3000 gives false.
     */
    private boolean isCacheValid(final String scope) {
        final BundleModels.BundleInfo bundle = CacheManager.getInstance().getBundleInfo(scope);
        if (bundle == null) {
            return false;
        } else if (!bundle.isAvailable()) {
            return false;
        }
        final long current = System.currentTimeMillis();
        final long elapse = current - bundle.getUpdateTime();
        return elapse <= bundle.getMaxAge();
    }

    public ResourceResponse loadOffline(final String url) {
        try {
            final long reqTime = System.currentTimeMillis();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || TextUtils.isEmpty(url)
                    || TextUtils.isEmpty(mainDocUrl)) {
                return null;
            } else if (!offlineEnabled || !KnbConfig.getBoolean("switch_using_offline", true)) {
                return null;
            }

            // If the manager was never initialised the resulting exception is caught below and
            // null is returned.
            final Pair<String, ServiceConfig> rc = OfflineServiceManager.getInstance()
                    .matchConfig(url, mainDocUrl);
            if (rc == null) {
                if (OfflineServiceManager.debugEnabled) {
                    Log.d("knb_sw", "gor url: " + url + " no matched config");
                }
                return null;
            } else if (OfflineServiceManager.debugEnabled) {
                Log.d("knb_sw", "gor url: " + url + " scope: " + rc.first + " config: " + rc.second);
            }
            final ServiceConfig config = rc.second;
            final CacheManager mgr = CacheManager.getInstance();
            final String scope = rc.first;
            // A stale or missing bundle returns null, so the request is not served here at all,
            // not even through fetchFromNetwork.
            if (!isCacheValid(scope)) {
                return null;
            }
            mgr.addScope(scope);
            final ResourceResponse response = new ResourceResponse();
            response.mime = "UTF-8";
            response.encoding = "Cache OK";
            final String mime = config.getMime();
            // The url field carries the MIME type, from the config or guessed from the URL, and
            // etag carries the scope; reportOfflineInfo reads them back with those meanings.
            response.url = TextUtils.isEmpty(mime) ? JsonUtils.getMimeType(url) : mime;
            response.etag = scope;
            // Cache first, network only on a miss; the response is returned even if the fetch
            // produced no stream, leaving stream null.
            boolean cache = loadFromCache(url, config, response);
            if (!cache) {
                fetchFromNetwork(url, config, response);
            }
            reportOfflineInfo(url, reqTime, cache, response);
            return response;
        } catch (final Throwable e) {
            // Any failure ends as null so the WebView loads the resource itself.
            if (KnbRuntime.isDebug()) {
                Log.e("knb_sw", null, e);
            }
        }
        return null;
    }

    private void reportOfflineInfo(final String url, final long time, final boolean cache,
                                   final ResourceResponse response) {
        // Runs only with the debug setting on; it posts synchronously, blocking the thread serving
        // the resource.
        if (!DebugSettings.getInstance().isOfflineReportEnabled())
            return;
        try {
            final OfflineServiceManager mgr = OfflineServiceManager.getInstance();
            final Retrofit retrofit = mgr.getRetrofit();
            final JSONObject debug = new JSONObject();
            debug.put("url", url);
            debug.put("ts", time);
            debug.put("type", response.url);
            debug.put("scope", response.etag);
            final String cname = response.reason;
            // reason holds the cache entry's group on a hit; the network path never sets it, so
            // those report "default".
            debug.put("group", TextUtils.isEmpty(cname) ? "default" : cname);
            debug.put("offline", cache);
            final Context context = mgr.getContext();
            final String apn = context.getPackageName();
            debug.put("appVersion",
                    context.getPackageManager().getPackageInfo(apn, 0).versionName);
            debug.put("app", apn);
            debug.put("os", "Android");
            debug.put("osVersion", Build.VERSION.RELEASE);
            debug.put("titansxVersion", "11.18.11");
            final KnbRuntime.Environment fd = KnbRuntime.getEnvironment();
            // Without an environment there is no uuid, so nothing is sent.
            if (fd == null) {
                Log.e("knb_sw", "no environment to debug");
                return;
            }
            final String uuid = fd.getUuid();
            debug.put("uuid", TextUtils.isEmpty(uuid) ? fd.getFallbackUuid() : uuid);
            final Response<ResponseBody> raw = retrofit.create(Api.class)
                    .postJSON("http://bundle-admin.example/api/admin/debug", debug)
                    .execute();
            Log.d("knb_sw", "off info report code: " + raw.code());
        } catch (final Throwable e) {
            Log.e("knb_sw", null, e);
        }
    }

    /**
     * Lowercasing keys makes later copies override earlier ones regardless of case: entry
     * "Content-Type: a" then config "content-type: b" ends as "content-type: b". A null or empty
     * source or null destination copies nothing.
     */
    private void copyHeadersLowerCase(final Map<String, String> srcH, final Map<String, String> dstH) {
        if (srcH != null && !srcH.isEmpty() && dstH != null) {
            for (final Map.Entry<String, String> e : srcH.entrySet()) {
                dstH.put(e.getKey().toLowerCase(), e.getValue());
            }
        }
    }

    private boolean loadFromCache(final String url, final ServiceConfig config,
                                  final ResourceResponse response) {
        // The key is the URL with its query dropped when the config says so; it names both the
        // cache entry and the file in the scope directory.
        final String noQuery = FileHelper.buildCacheKey(url, config.isNoQuery());
        final String scope = config.scope;
        final CacheManager mgr = CacheManager.getInstance();
        final CacheEntry entry = mgr.getCacheEntry(scope, noQuery);
        // Either a missing entry or one the config rejects sends the request to the network.
        if (entry == null || !config.isValid(entry)) {
            return false;
        }

        File file = null;
        boolean locked = false;
        try {
            file = new File(FileHelper.getScopeDir(scope), noQuery);
            // A missing file means the entry is stale, so it is removed; the read count taken here
            // keeps the file in use until the stream closes.
            if (!file.exists() || !BundleFileLocks.updateReadCount(noQuery, true)) {
                mgr.removeCacheEntry(scope, noQuery);
                return false;
            }
            // From here on the read count must be released, either by the stream's close or in the
            // catch below.
            locked = true;
            ++entry.hitCount;
            // The incremented hit count is persisted on each cache hit.
            mgr.putCacheEntry(entry);
            final Map<String, String> headers = new HashMap<>();
            copyHeadersLowerCase(entry.headers, headers);
            copyHeadersLowerCase(config.getHeaders(), headers);
            // Headers derived from the URL are used only when neither the entry nor the config
            // supplied any.
            if (headers.isEmpty()) {
                copyHeadersLowerCase(JsonUtils.getHeaders(url), headers);
            }
            headers.put("x-titansx-link", "offline");
            response.headers = headers;
            final InputStream stream = new CacheFileInputStream(file);
            response.stream = stream;
            response.statusCode = 200;
            response.length = file.length(); // 此时是从本地文件读取
            response.reason = entry.group;
            return true;
        } catch (final Throwable e) {
            if (OfflineServiceManager.debugEnabled) {
                Log.e("knb_sw", null, e);
            }
            // Cleared so the caller never gets a half-built stream; the count is released only if
            // it was actually taken.
            response.stream = null;
            if (locked) {
                BundleFileLocks.updateReadCount(noQuery, false);
            }
            return false;
        }
    }

    /**
     * Blocking GET through the manager's Retrofit; every failure leaves response.stream null.
     */
    private void fetchFromNetwork(final String url, final ServiceConfig config,
                                  final ResourceResponse response) {
        InputStream stream = null;
        Response<ResponseBody> ec;
        long stamp = -1;
        final Map<String, String> headers = new HashMap<>();
        try {
            final OfflineServiceManager mgr = OfflineServiceManager.getInstance();
            final Retrofit retrofit = mgr.getRetrofit();
            // throws IOException
            ec = retrofit.create(Api.class).load(url).execute();
            // Status and message are set before the body check, so they reach the response even
            // when there is no body.
            response.statusCode = ec.code();
            final String message = ec.message(); // may be null
            response.encoding = message == null ? "unknown" : message;
            final ResponseBody body = ec.body();
            if (body != null) {
                stamp = System.currentTimeMillis();
                final List<Header> rhs = ec.headers();
                if (rhs != null) {
                    for (final Header h : rhs) {
                        // Header names keep their original case here, unlike the cache path.
                        headers.put(h.getName(), h.getValue());
                    }
                }
                response.headers = headers;
                stream = body.source();
                response.length = body.contentLength();
            }
        } catch (final Throwable e) {
            if (OfflineServiceManager.debugEnabled) {
                Log.e("knb_sw", "retrofitDownload", e);
            }
        }
        if (stream == null) {
            return;
        } else if (response.statusCode < 200 || response.statusCode >= 300) {
            response.stream = stream; // 不缓存非2xx
            return;
        }
        final String scope = config.scope;
        final boolean noQuery = config.noQuery;
        final long time = stamp;
        final CachingInputStream.CacheListener listener = new CachingInputStream.CacheListener() {
            // Built when the listener is created, capturing the request URL, its headers and the
            // time the body arrived.
            CacheEntry m_entry = new CacheEntry.Builder().scope(scope)
                    .key(url, noQuery)
                    .headers(headers)
                    .stamp(time)
                    .build();

            @Override
            public void onCacheClosed(final boolean succeed, final ByteArrayOutputStream baos) {
                // Only a fully successful read is saved, as a bundle entry with one hit already
                // counted; a failed or partial read stores nothing.
                if (succeed) {
                    ++m_entry.hitCount;
                    OfflineBundleManager.saveBundleStream(new ByteArrayInputStream(baos.toByteArray()),
                            m_entry);
                }
            }
        };
        // The WebView reads through this wrapper, which copies bytes aside and calls the listener
        // when closed.
        final InputStream ctrlStream = new CachingInputStream(stream, null, listener);
        response.stream = ctrlStream;
    }

    /**
     * register
     * 
     * @param url 须为mainDocUrl的前缀
     * @param configUrl 该URL返回对应基准URL的离线包配置列表
     * @param callback 0成功，1scope不合法，2配置URL为空，3协议错误，4无效配置，-1异常中断。
     */
    public void register(final String url, final String configUrl, final RegisterCallback callback) {
        if (TextUtils.isEmpty(mainDocUrl)) {
            if (callback != null) {
                callback.onResult(url, -1, "main doc null");
            }
            return;
        }
        if (TextUtils.isEmpty(url) || !mainDocUrl.startsWith(url)) {
            if (callback != null) {
                callback.onResult(url, 1, "scope illegal");
            }
            return;
        } else if (TextUtils.isEmpty(configUrl)) {
            if (callback != null) {
                callback.onResult(url, 2, "configure url empty");
            }
            return;
        }
        try {
            final String scheme = Uri.parse(url).getScheme();
            boolean forbidden = true;
            for (final String allowed : SCHEMES) {
                if (allowed.equals(scheme)) {
                    forbidden = false;
                    break;
                }
            }
            if (forbidden) {
                if (callback != null) {
                    callback.onResult(url, 3, "scheme forbidden");
                }
                return;
            }
            // Returns before the download finishes; the callback later reports the result from the
            // executor thread.
            OfflineServiceManager.getInstance().registerFromUrl(url, configUrl, callback);
        } catch (final Exception e) {
            if (OfflineServiceManager.debugEnabled) {
                Log.e("knb_sw", "register, err", e);
            }
            if (callback != null) {
                callback.onResult(url, -1, e.getMessage());
            }
        }
    }

    /**
     * unregister
     * 
     * @param url 和register时设定的scope对应！
     */
    public void unregister(final String url) {
        // An empty url does nothing, and the result of clearScope is discarded.
        if (!TextUtils.isEmpty(url)) {
            OfflineServiceManager.getInstance().clearScope(url);
        }
    }

    /**
     * Ties the release of a cache file's read count to closing its stream.
     */
    private static class CacheFileInputStream extends FileInputStream {
        File m_file;
        AtomicBoolean m_closed = new AtomicBoolean(false);

        CacheFileInputStream(final File file) throws FileNotFoundException {
            super(file);
            m_file = file;
        }

        @Override
        public void close() throws IOException {
            super.close();
            // compareAndSet makes repeated close calls release the count only once.
            if (m_closed.compareAndSet(false, true)) {
                BundleFileLocks.updateReadCount(m_file.getName(), false);
            }
        }
    }
}
