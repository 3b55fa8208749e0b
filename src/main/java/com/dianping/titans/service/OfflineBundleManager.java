/*
 * Manages the on-disk offline bundle cache. updateBundles queues a retry of leftover temporary
 * files and then a BundleUpdateTask, which posts each pending scope, group and held hash to the
 * bundle server and, per result, finishes the request, clears the scope, patches or downloads.
 * installBundle then replaces the scope directory and records the parsed entries. Each request
 * ends in finishRequest, which calls back and reports metrics. cleanExpiredCache trims disk use
 * scope by scope, and every file write or delete first takes a BundleFileLocks write lock on the
 * file name.
 */
package com.dianping.titans.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.titans.config.ServerUrls;
import com.dianping.titans.core.bundle.ScopeTracker;
import com.sankuai.meituan.android.knb.KnbConfig;
import com.sankuai.meituan.android.knb.KnbRuntime;
import com.sankuai.meituan.android.knb.KnbExecutor;
import com.sankuai.meituan.android.knb.monitor.EnvSettings;
import com.sankuai.meituan.android.knb.monitor.MetricsReporter;
import com.sankuai.meituan.bundle.service.BundleFile;
import com.sankuai.meituan.bundle.service.BundleOptions;
import com.sankuai.meituan.bundle.service.BundleService;
import com.sankuai.meituan.retrofit2.Response;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批量更新離線包。接受資源請求，並觸發網絡下載任務。
 */
public final class OfflineBundleManager {

    /**
     * 更新指定的資源。{@link ResourceKey}中如果註冊了{@link ResourceKey.ResultCallback}會在更新完成後調用其{@link ResourceKey.ResultCallback#onResult(ResourceKey, Throwable)}。
     *
     * @param context 上下文信息
     * @param list    待更新資源列表
     * @return 更新任務是否已成功提交
     */
    public static boolean updateBundles(Context context, List<ResourceKey> list) {
        // A null or empty list returns false before any initialisation.
        if (list == null || list.isEmpty()) {
            return false;
        }
        if (!OfflineServiceManager.ensureInit(context)) {
            return false;
        }
        KnbExecutor bundleManager = KnbExecutor.getInstance();
        bundleManager.init(context);
        // The executor is already initialised at this point even when the switch is off and
        // nothing is submitted.
        if (!KnbConfig.getBoolean("switch_using_offline", true)) {
            return false;
        }
        // 重試保存臨時目錄中殘存的文件
        bundleManager = KnbExecutor.getInstance();
        // The retry task is submitted before the update task, and the return value reflects only
        // the update task's submission.
        bundleManager.submit(new RetryRemainTask());
        // 下載離線包
        return bundleManager.submit(new BundleUpdateTask(list));
    }

    /**
     * 清理過期的緩存文件。
     *
     * @param context 上下文信息
     */
    public static void cleanExpiredCache(Context context) {
        if (!OfflineServiceManager.ensureInit(context)) {
            return;
        }
        // Runs on the executor; any failure is swallowed and logged only in debug builds.
        KnbExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File baseDir = FileHelper.getBaseDir();

                    // 移除殘存的文件
                    File[] list = baseDir.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            return pathname.isFile();
                        }
                    });
                    // Only plain files directly under the base directory are deleted; scope
                    // directories are kept.
                    if (list != null) {
                        for (File file : list) {
                            file.delete();
                        }
                    }

                    // 計算現在佔用的空間
                    long total = FileHelper.sizeOf(baseDir);
                    // The temp directory is deleted in the background, so its size is subtracted
                    // up front. For example, 120 MB total with 30 MB in temp leaves 90 MB, which
                    // is at most 100 MB, so no scope is touched.
                    long top = FileHelper.sizeOf(FileHelper.getTmpDir());
                    if (top > 0) {
                        KnbExecutor.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FileHelper.deleteRecursively(FileHelper.getTmpDir());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        total -= top;
                    }
                    // Cleanup starts above 100 MiB and stops once usage falls below 75 MiB, so a
                    // trim frees at least 25 MiB.
                    if (total <= 100 * 1024 * 1024) { // 佔用不到100MB，不需要進一步操作
                        return;
                    }

                    CacheManager manager = CacheManager.getInstance();
                    // A copy, because removeScope changes the manager's scope set during the loop.
                    List<String> scopes = new ArrayList<>(manager.getScopes());
                    // Each scope is cut in three steps, stopping as soon as usage is below 75 MiB:
                    // loose files, then the offline bundle directory too, then the scope record
                    // itself.
                    for (String scope : scopes) {
                        // 先只清理域名目錄下的文件
                        total -= removeBundleFiles(scope, false);
                        if (total < 75 * 1024 * 1024) { // 已經減少到75MB以下，緩存清理完成
                            return;
                        }

                        // 再連同離線包目錄一起清理
                        total -= removeBundleFiles(scope, true);
                        if (total < 75 * 1024 * 1024) { // 已經減少到75MB以下，緩存清理完成
                            return;
                        }

                        manager.removeScope(scope);
                    }
                } catch (Throwable e) {
                    // Errors are dropped and logged only in debug builds.
                    if (KnbRuntime.isDebug()) {
                        Log.e("knb_orm", null, e);
                    }
                }
            }
        });
    }

    /**
     * Returns the number of bytes freed. With removeAll, the offline directory's size is counted
     * before its background deletion, so the total counts it even though the deletion may not have
     * happened yet.
     */
    private static long removeBundleFiles(String scope, boolean removeAll) throws IOException {
        long total = 0;
        File baseDir = FileHelper.getScopeDir(scope);
        if (!baseDir.exists()) {
            return total;
        }

        File[] list;
        if (removeAll) {
            final File offlineDir = FileHelper.getOffBundleDir(scope);
            total += FileHelper.sizeOf(offlineDir);
            KnbExecutor.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    FileHelper.deleteRecursively(offlineDir);
                }
            });
        }

        list = baseDir.listFiles();
        for (File file : list) {
            if (file.isDirectory()) { // 跳過目錄
                continue;
            }

            String name = file.getName();
            long length = file.length();
            // A file that is being read or already write-locked cannot be locked; it is skipped
            // and not counted.
            if (!BundleFileLocks.updateLock(name, false, true)) {
                continue; // 被佔用
            }
            try {
                if (file.delete()) {
                    // The length is read before deleting, so it is counted only for files actually
                    // removed, along with their cache entries.
                    total += length;
                    CacheManager.getInstance().removeCacheEntry(scope, name);
                }
            } finally {
                // Released in finally so a failed delete or cache update does not leave the name
                // locked.
                BundleFileLocks.updateLock(name, true, false);
            }
        }
        return total;
    }

    /**
     * Runs the full removal (loose files and the offline directory) in the background; the scope's
     * cache record itself is left in place.
     */
    static void deleteBundleAsync(final String scope) {
        KnbExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    removeBundleFiles(scope, true);
                } catch (Throwable e) {
                    if (KnbRuntime.isDebug()) {
                        Log.e("knb_orm", null, e);
                    }
                }
            }
        });
    }

    /**
     * True when no cached entry exists or the incoming stamp is strictly later. For example,
     * cached 3 with incoming 3 gives false, and incoming 4 gives true. A null entry gives false.
     */
    private static boolean isBundleOutdated(BundleModels.BundleEntry entry, String scope) {
        if (entry == null) {
            return false; // 不但不需要更新，而且是數據有誤的情況
        }

        // 判斷任務中的資源是否比現有的資源版本更新
        CacheManager info = CacheManager.getInstance();
        // The lookup key is built from the entry key and its noQuery flag, so it matches the key
        // the entry was stored under.
        CacheEntry cache = info.getCacheEntry(scope, FileHelper.buildCacheKey(entry.key, entry.noQuery));
        return cache == null || entry.stamp > cache.stamp;
    }

    /**
     * Writes the stream into the scope directory under cache.key and records the cache entry.
     * Returns false if the name is locked or the write throws. The stream is closed in every case,
     * even when the lock is refused.
     */
    static boolean saveBundleStream(InputStream is, CacheEntry cache) {
        try {
            String scope = cache.scope;
            String md5 = cache.key;
            if (!BundleFileLocks.updateLock(md5, false, true)) {
                return false;
            }
            try {
                File scopeDir = FileHelper.getScopeDir(scope);
                FileHelper.writeStream(new File(scopeDir, md5), is);
                CacheManager.getInstance().putCacheEntry(cache);
                return true;
            } catch (Throwable e) {
                if (KnbRuntime.isDebug()) {
                    Log.e("knb_orm", null, e);
                }
            } finally {
                BundleFileLocks.updateLock(md5, true, false);
            }
        } finally {
            JsonUtils.closeQuietly(is);
        }
        return false;
    }

    /**
     * 資源更新任務。
     */
    private static class BundleUpdateTask implements Runnable {

        /**
         * Used as a set of open requests: values are always null, and finishRequest removing a key
         * is what marks it done.
         */
        final HashMap<ResourceKey, Object> pendingRequests = new HashMap<>();
        final Api api;

        /**
         * Set when run starts; each finishRequest reports the time elapsed since then, so later
         * requests report larger times.
         */
        long startTime;

        BundleUpdateTask(List<ResourceKey> list) {
            for (ResourceKey request : list) {
                pendingRequests.put(request, null);
            }

            api = OfflineServiceManager.getInstance().getRetrofit().create(Api.class);
        }

        /**
         * Iterates a copy because finishRequest removes each request from the map.
         */
        private void failAll(Throwable t) {
            if (pendingRequests.isEmpty()) {
                return;
            }

            Set<ResourceKey> requests = new HashSet<>(pendingRequests.keySet());
            for (ResourceKey request : requests) {
                finishRequest(request, t);
            }
        }

        /**
         * Reports the outcome once: for a failed request that registers services it clears the
         * scope, calls the callback, reports metrics, then removes the request from the pending
         * set.
         */
        private void finishRequest(ResourceKey request, Throwable t) {
            if (KnbRuntime.isDebug() && t != null) {
                Log.e("knb_orm", request.scope + "-" + request.group
                        + " update error:" + t.getMessage());
            }

            if (request.registerService && t != null) {
                OfflineServiceManager.getInstance().clearScope(request.scope);
            }

            ResourceKey.ResultCallback callback = request.entry;
            if (callback != null) {
                callback.onResult(request, t);
            }

            Map<String, Object> params = new HashMap<>();
            params.put("scope", request.scope);
            params.put("group", request.group);
            params.put("patch", request.patch ? 1 : 0);
            // Status 0 marks success and 1 marks failure, and patch is 1 for incremental updates.
            params.put("status", (t == null) ? 0 : 1);
            MetricsReporter.report("titansx-bundle", params, request.metricValue);

            MetricsReporter.reportElapsed("Bundle.Update", System.currentTimeMillis() - startTime);
            pendingRequests.remove(request);
        }

        /**
         * Builds three descriptors: the patch from info.entry, the held bundle named by key.name
         * (set from the stored etag in fetchBundleList), and the target info.mime. Success
         * installs the result; failure ends with code -2.
         */
        private void patchBundle(final String srcName,
                                 final BundleModels.BundleInfo info,
                                 final ResourceKey key) {

            BundleFile p1 = new BundleFile();
            p1.url = info.entry.path;
            p1.hash = info.entry.name;
            p1.size = info.entry.size;

            BundleFile p2 = new BundleFile();
            p2.url = key.name;

            BundleFile p3 = new BundleFile();
            p3.url = info.mime;

            BundleOptions options = new BundleOptions();
            options.force = true;

            BundleService.patch(100, p1, p3, p2, options, new BundleService.Callback() {
                @Override
                public void onSuccess(File file) {
                    Log.e("knb_orm", "onSuccess: " + file);
                    installBundle(info, key, file);
                }

                @Override
                public void onFailed(int errCode) {
                    Log.e("knb_orm", "onFailed" + errCode);
                    finishRequest(key, new PatchException(-2, "patch failed"));
                }

            });
        }

        /**
         * Full download of info.mime checked against info.hash, with info.etag as the second
         * descriptor; failure ends with code -1 and the service's error code.
         */
        private void downloadBundle(final BundleModels.BundleInfo info, final ResourceKey key) {

            BundleFile p1 = new BundleFile();
            p1.url = info.mime;
            p1.hash = info.hash;

            BundleFile p2 = new BundleFile();
            p2.url = info.etag;

            BundleOptions options = new BundleOptions();
            options.force = true;

            BundleService.download(100, p1, p2, options, new BundleService.Callback() {
                @Override
                public void onSuccess(File file) {
                    if (KnbRuntime.isDebug()) {
                        Log.e("knb_orm", "onSuccess: " + file);
                    }
                    installBundle(info, key, file);
                }

                @Override
                public void onFailed(int errCode) {
                    if (KnbRuntime.isDebug()) {
                        Log.e("knb_orm", "onFailed" + errCode);
                    }
                    finishRequest(key, new PatchException(-1,
                            "bundle failed ;errCode=" + errCode));
                }

            });
        }

        /**
         * Deletes any existing scope directory, moves the fetched file into its place, then parses
         * it. Each parsed entry is recorded in the cache. Any exception ends the request with code
         * -2.
         */
        private void installBundle(final BundleModels.BundleInfo info, final ResourceKey key,
                                   File file) {

            try {
                String scope = key.scope;
                File scopeFile = FileHelper.getScopeDir(scope);
                if (scopeFile.exists()) {
                    FileHelper.deleteRecursively(scopeFile);
                }
                file.renameTo(scopeFile);

                OfflineBundleParser.parse(scope, key.group, scopeFile,
                        new OfflineBundleParser.ParseCallback() {
                            @Override
                            public void onEntry(BundleModels.BundleEntry entry,
                                                File file) {
                                CacheManager manager = CacheManager.getInstance();
                                CacheEntry record = entry.toCacheEntry();
                                manager.putCacheEntry(record);
                                // Each parsed file is renamed to its cache entry's key. That
                                // is the name saveBundleStream and removeBundleFiles use both as
                                // the lock key and as the cache name.
                                file.renameTo(new File(file.getParent(), record.key));
                            }

                            @Override
                            public void onComplete(List<ServiceConfig> configs) {
                                // 添加服務註冊項
                                if (key.registerService) {
                                    // A failed save finishes the request here with code -4, which
                                    // removes it from pendingRequests.
                                    OfflineServiceManager manager = OfflineServiceManager.getInstance();
                                    boolean succeed = manager.saveConfigs(key.scope, configs);
                                    if (!succeed) {
                                        finishRequest(key, new PatchException(-4, "register failed"));
                                    }
                                }
                            }
                        });
                // If the request is already finished, for example by the registration failure
                // above, the bundle info is not saved and it is not finished a second time.
                if (!pendingRequests.containsKey(key)) {
                    return;
                }
                // The stored info supplies the etag that fetchBundleList sends as the hash next
                // time, enabling a patch.
                CacheManager.getInstance().putBundleInfo(scope, info);
                finishRequest(key, null);
            } catch (Exception e) {
                finishRequest(key, new PatchException(-2, e));
            }
        }


        /**
         * Builds the request body {"data":[{scope, group, hash}...]}, calls the server
         * synchronously on this worker thread, and on success appends the results to list. Any
         * error response fails every pending request and returns false.
         */
        private boolean fetchBundleList(List<BundleModels.BundleInfo> list) throws IOException, JSONException {
            // 準備本地資源緩存數據
            CacheManager cache = CacheManager.getInstance();
            JSONArray jsonArray = new JSONArray();
            // A copy, because requests with an empty scope are finished and removed inside the
            // loop.
            for (ResourceKey request : new ArrayList<>(pendingRequests.keySet())) {
                String scope = request.scope; // 離線包映射域名，即scope
                if (TextUtils.isEmpty(scope)) {
                    finishRequest(request, new RuntimeException("empty scope"));
                    continue;
                }

                String group = request.group; // 離線包分組，默認是`default`
                if (TextUtils.isEmpty(group)) {
                    group = "default"; // 如果沒有設置，默認是`default`
                    // The default is written back to the request so findRequest can match the
                    // server's group.
                    request.group = group;
                }

                String hash = null;
                BundleModels.BundleInfo info = cache.getBundleInfo(scope); // 離線包信息
                if (info != null) {
                    hash = info.etag;
                }
                if (!TextUtils.isEmpty(hash)) {
                    BundleFile p = new BundleFile();
                    p.url = hash;
                    // The stored etag is sent only if BundleService still holds that file;
                    // otherwise hash is null and a full download is requested.
                    if (!BundleService.exists(100, p)) {
                        hash = null;
                    }
                }

                // key.name keeps the held hash as the base that patchBundle uses.
                request.patch = !TextUtils.isEmpty(hash);
                request.name = hash;

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("scope", scope);
                jsonObject.put("group", group);
                jsonObject.put("hash", hash);
                jsonArray.put(jsonObject);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data", jsonArray);

            String url;
            // Debug builds and the test environment use a fixed test server instead of the
            // production URL.
            if (KnbRuntime.isDebug() || EnvSettings.getInstance().isTestEnv()) {
                url = "http://bundle-server.example/bundles/v2";
            } else {
                url = ServerUrls.BUNDLE_URL;
            }

            // 同步等待網絡請求結束
            PatchException t = null;
            BundleModels.BundleIndex index = null;
            Response<BundleModels.BundleIndex> response = api.getOfflineBundles(url, jsonObject).execute();
            if (response == null) {
                t = new PatchException(0, "no response");
            } else if (!response.isSuccessful()) {
                t = new PatchException(0, "server failed: " + response.code());
            } else if ((index = response.body()) == null) {
                t = new PatchException(0, "no bundle");
            } else if (index.status != 1) {
                t = new PatchException(0, "status error: " + index.status);
            } else if (index.result == null) {
                t = new PatchException(0, "no result");
            }
            // Any error above fails every pending request with the same exception.
            if (t != null) {
                failAll(t);
                return false;
            }
            list.addAll(index.result);
            return true;
        }

        /**
         * A linear scan returning the first match. Requests with an empty scope were already
         * removed and groups defaulted, so the equals calls run on non-empty values.
         */
        private ResourceKey findRequest(String scope, String group) {
            for (ResourceKey r : pendingRequests.keySet()) {
                if (r.scope.equals(scope) && r.group.equals(group)) {
                    return r;
                }
            }
            return null;
        }

        @Override
        public void run() {
            try {
                startTime = System.currentTimeMillis();
                List<BundleModels.BundleInfo> list = new ArrayList<>(pendingRequests.size());
                if (!fetchBundleList(list)) {
                    return;
                }

                // 下載離線包並保存
                int len = list.size();
                for (int i = 0; i < len; i++) {
                    BundleModels.BundleInfo bundle = list.get(i);
                    // The server's url and file fields are matched against scope and group;
                    // results with no open request are skipped.
                    ResourceKey key = findRequest(bundle.url, bundle.file);
                    if (key == null) {
                        continue;
                    }
                    // The scope is tracked even when it then needs no update or is cleared.
                    ScopeTracker.track(key.scope);
                    int version = bundle.version;
                    if (version == 0) { // 沒有更新，直接回調結束
                        finishRequest(key, null);
                        continue;
                    }

                    // Clearing ends with code -6 whether it worked or not; only the message says
                    // "succeed" or "failed".
                    if (version == -1) { // 需要刪除整個域名下的包
                        finishRequest(key, new PatchException(-6, OfflineServiceManager
                                .getInstance().clearScope(bundle.url) ? "succeed" : "failed"));
                        continue;
                    }

                    BundleModels.BundleMeta entry = bundle.entry;
                    // A patch needs the entry's name, so a missing one falls back to a full
                    // download.
                    if (key.patch && (entry == null || TextUtils.isEmpty(entry.name))) {
                        key.patch = false; // 參數有異常，降級為全量更新
                    }
                    if (key.patch) {
                        // Patch and download finish asynchronously through their callbacks, so the
                        // loop moves on without waiting.
                        patchBundle(entry.name, bundle, key);
                    } else {
                        downloadBundle(bundle, key);
                    }
                }
            } catch (Throwable t) {
                // Any throwable fails every request still pending, including those already handed
                // to an asynchronous patch or download.
                failAll(t);
            }
        }

    }

    /**
     * 重試保存臨時目錄中殘存的文件。
     */
    private static class RetryRemainTask implements Runnable {

        /**
         * Retries saving files left in the temp directory, skipping names that start with
         * "off-bundle-". With none left, it deletes the whole temp directory. Otherwise, each
         * file's entry is read from the info file. Files with no entry, already saved, or no newer
         * than the cache are deleted. Files that are newer but fail to save are kept, and the info
         * file is rewritten to list only these.
         */
        @Override
        public void run() {
            try {
                File tmpDir = FileHelper.getTmpDir();
                File[] remainList = tmpDir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        // 排除保存在tmp目錄中的離線包
                        return !name.startsWith("off-bundle-");
                    }
                });
                if (remainList == null || remainList.length < 1) { // 中間文件夾為空，不用繼續
                    FileHelper.deleteRecursively(tmpDir);
                    return;
                }

                // 讀取待保存的文件信息
                File txt = FileHelper.getOffBundleInfoFile();
                JSONObject all = new JSONObject(FileHelper.readString(txt));

                // 記錄剩下的沒更新完成的文件信息
                JSONObject remain = new JSONObject();
                for (File file : remainList) {
                    String name = file.getName();
                    String json = all.optString(name);
                    BundleModels.BundleEntry entry = JsonUtils.fromJson(json, BundleModels.BundleEntry.class);
                    boolean error = entry == null;

                    // 重試
                    if (!error) {
                        String scope = entry.scope;
                        // The file stream is opened only when the entry is newer, and
                        // saveBundleStream closes it. A successful save counts as error as well,
                        // so the leftover copy is deleted.
                        if (isBundleOutdated(entry, scope) && !saveBundleStream(new FileInputStream(file), entry.toCacheEntry())) {
                            remain.put(name, entry.toString());
                        } else {
                            error = true;
                        }
                    }

                    // 不再需要重試的文件直接刪除
                    if (error) {
                        file.delete();
                    }
                }

                // 重新保存剩下的待保存的文件信息
                FileHelper.writeString(FileHelper.getOffBundleInfoFile(),
                        remain.toString());

                if (remain.length() > 0) {
                    Log.w("knb_orm", "retry remain: " + remain);
                }
            } catch (Exception e) {
                if (KnbRuntime.isDebug()) {
                    Log.e("knb_orm", null, e);
                }
            }
        }

    }

    /**
     * Returns null for an empty scope, for no stored info, or for info with an empty mime.
     */
    public static BundleLocation getBundleLocation(String scope) {
        if (TextUtils.isEmpty(scope)) {
            return null;
        }
        BundleModels.BundleInfo info = CacheManager.getInstance().getBundleInfo(scope);
        if (info == null || TextUtils.isEmpty(info.mime)) {
            return null;
        }
        return new BundleLocation(info.url, info.file, info.mime, info.timestamp);
    }

}
