/*
 * Checks a remote update service for a mini-app bundle, then downloads, verifies, unpacks and
 * records it under files/hera/zip/<appId>. Blocking file and parse work runs on one shared worker
 * thread, and results are posted back to the main thread. Two properties files act as the on-disk
 * state. prop.properties describes the bundle in use, and propNew.properties holds a bundle
 * installed by a silent update. checkAppUpdate only reads these files. createUpdateTask's start()
 * runs the check and, when enabled, the download, which leads to verifyAndInstall. A per-task
 * StatusReporter gathers status keys until the "end" event sends them to the logger.
 */
package com.meituan.mmp.lib;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.Keep;
import android.text.TextUtils;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.meituan.mmp.lib.util.FileUtils;
import com.meituan.mmp.lib.util.FileUtils2;
import com.meituan.mmp.lib.util.HttpClientManager;
import com.meituan.mmp.lib.util.MMPStorage;
import com.meituan.mmp.lib.util.NetworkUtils2;
import com.meituan.mmp.lib.util.ZipUtils;
import com.meituan.mmp.main.Downloader;
import com.meituan.mmp.main.MMPEnvHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class HeraUpdateManager {
    /**
     * Used by every notify/dispatch helper, so callers always receive callbacks on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Handler workHandler;

    static {
        // One HandlerThread serves the whole class, so properties reads, response parsing and
        // installs for all appIds run strictly one after another, never in parallel.
        HandlerThread t = new HandlerThread("hera-appupdate#1");
        t.start();
        workHandler = new Handler(t.getLooper());
    }

    /**
     * 承载本地包信息的类
     */
    public static class UpdateInfo {
        public String zipPath;           // 本地zip路径
        public String appName;
        public String iconPath;
        public String version;
        public String md5;
        public String appId;
        /**
         * Stays false unless the properties file holds exactly "1"; the default "0" and any other
         * value map to false.
         */
        public boolean shareSupported = false;
        /**
         * Milliseconds since the epoch when the bundle was last checked or installed; 0 when the
         * file has no checkTime.
         */
        public long checkTime = 0;
    }

    /**
     * 读取本地已有的更新信息，在主线程回调
     * @param context Context
     * @param appId appId
     * @param callback callback
     */
    public static void checkAppUpdate(final Context context, final String appId, final CheckCallback callback) {
        // Both properties files are read on the worker thread because this is file I/O; the
        // callback is later posted to the main thread.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                UpdateInfo localUpdateInfo = null;
                try {
                    // assertZipExisted=true makes this null unless the zip for the recorded
                    // version is also on disk, so a properties file without its zip counts as no
                    // local package.
                    Properties prop = loadProperties(context, appId, true, false);
                    if (prop != null) {
                        localUpdateInfo = new UpdateInfo();
                        localUpdateInfo.zipPath = getZipPath(context, appId, prop.getProperty("version"));
                        localUpdateInfo.appName = prop.getProperty("appName");
                        localUpdateInfo.iconPath = prop.getProperty("iconPath");
                        localUpdateInfo.version = prop.getProperty("version");
                        localUpdateInfo.md5 = prop.getProperty("md5");
                        localUpdateInfo.appId = prop.getProperty("appid");
                        // A malformed checkTime (for example "abc") throws NumberFormatException
                        // on the next line; the catch below then leaves this UpdateInfo at null,
                        // even though it was already partly filled.
                        localUpdateInfo.shareSupported = "1".equals(prop.getProperty("shareSupported", "0"));
                        localUpdateInfo.checkTime = Long.parseLong(prop.getProperty("checkTime", "0"));
                    }
                } catch (Throwable ignored) {
                }
                UpdateInfo netUpdateInfo = null;
                try {
                    // Same parsing, applied to propNew.properties, which is where a silent install
                    // records its bundle.
                    Properties prop = loadProperties(context, appId, true, true);
                    if (prop != null) {
                        netUpdateInfo = new UpdateInfo();
                        netUpdateInfo.zipPath = getZipPath(context, appId, prop.getProperty("version"));
                        netUpdateInfo.appName = prop.getProperty("appName");
                        netUpdateInfo.iconPath = prop.getProperty("iconPath");
                        netUpdateInfo.version = prop.getProperty("version");
                        netUpdateInfo.md5 = prop.getProperty("md5");
                        netUpdateInfo.appId = prop.getProperty("appid");
                        netUpdateInfo.checkTime = Long.parseLong(prop.getProperty("checkTime", "0"));
                        netUpdateInfo.shareSupported = "1".equals(prop.getProperty("shareSupported", "0"));
                    }
                } catch (Throwable ignored) {
                }
                // Runs even when both reads failed, so the caller always gets an answer, possibly
                // (null, null).
                notifyResult(callback, localUpdateInfo, netUpdateInfo);
            }
        });
    }

    /**
     * 回调检查结果
     * @param callback
     * @param local 当前使用的包信息（prop.properties），为 null 表示无可用本地包
     * @param remote 已下载的新包信息（propNew.properties），为 null 表示没有
     */
    private static void notifyResult(CheckCallback callback, final UpdateInfo local, final UpdateInfo remote) {
        // With no callback, nothing is posted to the main thread.
        if (callback == null) {
            return;
        }
        // The lambda captures the parameter callback, which is effectively final even though it is
        // not declared final.
        mainHandler.post(() -> callback.onResult(local, remote));
    }

    /**
     * 承载远端返回的JSON对应的类
     */
    @Keep
    private static class UpdateInfoList {
        /**
         * Gson fills this by reflection from one element of the "bundles" array. Only the first
         * element is ever used.
         */
        static class BundleInfo {
            @SerializedName("appid")
            String appId;
            @SerializedName("name")
            String name;
            @SerializedName("icon")
            String icon;
            @SerializedName("version")
            String version;
            @SerializedName("url")
            String url;
            @SerializedName("md5")
            String md5;
            /**
             * Int from the JSON; notifyReady treats only the value 1 as shareable, so 2 would mean
             * not shareable.
             */
            @SerializedName("shareSupported")
            int shareSupported;        // 标记当前bundle是否可分享
        }

        /**
         * Null or empty when the server sends no bundles; runUpdateCheck treats that as no update.
         */
        @SerializedName("bundles")
        List<BundleInfo> bundles;

        @Override
        public String toString() {
            // Serialises the parsed response back to JSON so it can be stored under mmp_checkResp.
            return new Gson().toJson(this);
        }
    }

    // 更新流程回调
    interface UpdateCallback {
        // 检查更新失败
        void onNoUpdate();

        // 检查更新成功，notice 不为 null 时表示有新版本
        void onUpdate(UpdateNotice notice);

        // 更新成功
        void onReady(String version, boolean shareSupported, String zipPath);

        // 更新失败
        void onError();
    }

    /**
     * Result of checkAppUpdate, always delivered on the main thread.
     */
    interface CheckCallback {
        // 当前包 & 已下载新包的信息，null 表示缺失
        void onResult(UpdateInfo local, UpdateInfo remote);
    }

    /**
     * Sent through onUpdate to show what the new version is called; a null notice means the
     * current package is already up to date.
     */
    static class UpdateNotice {
        String appName;
        String iconPath;
    }

    /**
     * @param context
     * @param appId
     * @param callback
     * @param inheritSharedPreferences    为 true 时检查到新版本后下载并安装
     * @param silentUpdate                是否是静默更新模式，是的话不抛出update对应的回调
     */
    static UpdateTask createUpdateTask(final Context context, final String appId, final UpdateCallback callback,
                                       final boolean inheritSharedPreferences, final boolean silentUpdate) {
        // Each task owns its Call, Downloader and StatusReporter, so reports from separate tasks
        // never mix.
        return new UpdateTask() {
            private Call call;
            private Downloader downloader;
            // Created once per task; start() and cancel() clear it but never replace it, so events
            // reported after a cancel still land here.
            private StatusReporter reporter = new StatusReporter();

            @Override
            public void start() {
                // A new Call is built on each start(), since an OkHttp Call can be enqueued only
                // once.
                call = buildCheckCall(context, appId);
                downloader = createDownloader(context, reporter);
                runUpdateCheck(context, appId, callback, inheritSharedPreferences, call, downloader, reporter, silentUpdate);
            }

            @Override
            public void cancel() {
                // Fields are nulled after cancelling, so a second cancel() does nothing to them.
                if (call != null) {
                    call.cancel();
                    call = null;
                }
                if (downloader != null) {
                    downloader.cancel();
                    downloader = null;
                }
                // Drops any collected status so a cancelled run does not reach the logger on a
                // later "end".
                reporter.clear();
            }

            @Override
            public void onEvent(String event, String value) {
                // Maps outside lifecycle events onto reporter keys. Unknown events are ignored.
                // "sync" and "success" overwrite any earlier mmp_updateStatus value.
                if ("sync".equals(event)) {
                    reporter.report("mmp_updateStatus", "sync");
                } else if ("success".equals(event)) {
                    reporter.report("mmp_updateStatus", "success");
                } else if ("end".equals(event)) {
                    // Flushes everything gathered so far to the logger and empties the reporter.
                    reporter.reportToLogger(context, appId);
                } else if ("downgrade".equals(event)) {
                    reporter.report("mmp_fallbackUrl", value);
                } else if ("exception".equals(event)) {
                    reporter.report("mmp_exception", value);
                }
            }
        };
    }

    interface UpdateTask {
        void start();

        void onEvent(String event, String value);

        void cancel();
    }

    /**
     * Per-app directory under the app's private files dir; for example, appId "abc" gives
     * <filesDir>/hera/zip/abc.
     */
    private static String getBundleDir(Context context, String appId) {
        return context.getFilesDir().getAbsolutePath() + "/hera/zip/" + appId;
    }

    public static String getZipPath(Context context, String appId, String version) {
        return getBundleDir(context, appId) + "/" + version + ".zip";
    }

    /**
     * usingNew picks propNew.properties, the file written by a silent install, instead of
     * prop.properties.
     */
    public static String getPropPath(Context context, String appId, boolean usingNew) {
        return getBundleDir(context, appId) + (usingNew ? "/propNew.properties" : "/prop.properties");
    }

    /**
     * Returns null on any IOException, including a missing file. With assertZipExisted it also
     * returns null when "version" is absent or <version>.zip is not a regular file.
     */
    private static Properties loadProperties(Context context, String appId, boolean assertZipExisted,
                                             boolean usingNew) {
        InputStream is = null;
        try {
            String propPath = getPropPath(context, appId, usingNew);
            Properties prop = new Properties();
            is = new FileInputStream(propPath);
            // Reads the file as UTF-8 so non-ASCII app names round-trip; the writers below also
            // store with UTF-8.
            prop.load(new InputStreamReader(is, "utf-8"));
            if (assertZipExisted) {
                if (!prop.containsKey("version") || !new File(getZipPath(context, appId, prop.getProperty("version"))).isFile()) {
                    return null;
                }
            }
            return prop;
        } catch (IOException e) {
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Resolves both paths canonically and accepts path only if it lies strictly inside base. For
     * example, with base /d/hera/zip, "/d/hera/zip/abc" passes, while "/d/hera/zip/../x" and
     * "/d/hera/zip" itself throw.
     */
    private static File checkedFile(File base, String path) throws IOException {
        File file = new File(path);
        // Adding File.separator stops a sibling such as "/d/hera/zipX" from matching the prefix
        // "/d/hera/zip".
        if (!file.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator)) {
            throw new IOException("path outside " + base + ": " + path);
        }
        return file;
    }

    /**
     * Enqueues asynchronously, so the callback runs on OkHttp's thread; the URL is recorded right
     * after enqueueing.
     */
    private static void enqueueCall(Call call, Callback callback, StatusReporter reporter) {
        call.enqueue(callback);
        reporter.report("mmp_checkUrl", call.request().url().toString());
    }

    private static Call buildCheckCall(Context context, String appId) {
        // The mmp_host_beta_enable preference picks the test host over the production one. App
        // identity values and the appId are appended as query parameters, with the appId as
        // bundleName.
        String url = (MMPEnvHelper.getDefaultSharedPreferences(context).getBoolean("mmp_host_beta_enable", false) ?
                "http://api-test.example/" :
                "https://api.example/") +
                "appupdate/mmp/checkUpdate?appVersion=" + MMPEnvHelper.getEnvInfo().getAppVersionCode() +
                "&app=" + MMPEnvHelper.getEnvInfo().getAppName() + "&platform=Android&uuid=" +
                MMPEnvHelper.getEnvInfo().getUUID() + "&ci=0&channel=" + MMPEnvHelper.getEnvInfo().getChannel() +
                "&bundleName=" + appId;
        // Built but not started here; runUpdateCheck enqueues it.
        return HttpClientManager.getInstance().getCustomClient().newCall(new Request.Builder().url(url).build());
    }

    /**
     * Wraps the environment downloader so that each download first records "download" as the
     * update status.
     */
    private static Downloader createDownloader(Context context, StatusReporter reporter) {
        return new Downloader() {
            @Override
            public void download(final String url, final String path, final Callback callback) {
                reporter.report("mmp_updateStatus", "download");
                MMPEnvHelper.downloader.download(url, path, callback);
            }

            @Override
            public void cancel() {
                // Forwarded to MMPEnvHelper.downloader.cancel() with nothing that identifies this
                // task's download.
                MMPEnvHelper.downloader.cancel();
            }
        };
    }

    private static void runUpdateCheck(final Context context, final String appId, final UpdateCallback callback,
                                       final boolean inheritSharedPreferences, final Call call, final Downloader downloader,
                                       final StatusReporter reporter, final boolean silentUpdate) {
        // Clears earlier results so the report reflects only this check.
        reporter.clear();
        if (!silentUpdate) {
            reporter.report("mmp_updateStatus", "check");
        }
        enqueueCall(call, new Callback() {
            @Override
            public void onResponse(Call call, final Response response) {
                // Kept as a guard; the body is read on the worker thread below instead of on
                // OkHttp's callback thread.
                if (response == null) {
                    reporter.report("mmp_exception", "checkUpdate response is null");
                    dispatchCallback(callback, false, null, silentUpdate);
                    return;
                }
                // Parsing and file writes are moved onto the shared worker thread, serialising
                // them with installs and with checkAppUpdate reads.
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Gson returns null for an empty body; the next check turns that into
                            // no update, not an exception.
                            UpdateInfoList list = new Gson().fromJson(new InputStreamReader(response.body().byteStream()),
                                    UpdateInfoList.class);
                            reporter.report("mmp_checkResp", "" + list);
                            // Only bundles.get(0) is considered; any later entries are ignored.
                            if (list == null || list.bundles == null || list.bundles.isEmpty() || list.bundles.get(0) == null) {
                                // 获取更新信息失败
                                reporter.report("mmp_exception", "no miniapp with id: " + appId);
                                dispatchCallback(callback, false, null, silentUpdate);
                            } else {
                                // Outside silent mode the current prop.properties counts only if
                                // its zip exists. Silent mode accepts the properties file alone.
                                final Properties properties = loadProperties(context, appId, !silentUpdate, false);
                                final UpdateInfoList.BundleInfo bundle = list.bundles.get(0);
                                // A matching md5 means the server bundle is the one already
                                // installed. Only its metadata is refreshed and nothing is
                                // downloaded. A null md5 on both sides also counts as a match.
                                if (properties != null && TextUtils.equals(properties.getProperty("md5"), bundle.md5)) {
                                    // Throws if the server-supplied appId would place the bundle
                                    // directory outside hera/zip; the catch then reports no
                                    // update.
                                    checkedFile(new File(context.getFilesDir(), "hera/zip"), getBundleDir(context, bundle.appId));
                                    // The path uses bundle.appId from the response, not the appId
                                    // parameter; opening the stream truncates the file before
                                    // store() writes it.
                                    FileOutputStream fos = new FileOutputStream(getPropPath(context, bundle.appId, false));
                                    try {
                                        properties.setProperty("shareSupported", Integer.toString(bundle.shareSupported));
                                        properties.setProperty("appName", bundle.name);
                                        properties.setProperty("iconPath", bundle.icon);
                                        // checkTime is refreshed so checkAppUpdate can see when
                                        // this bundle was last confirmed current.
                                        properties.put("checkTime", Long.toString(System.currentTimeMillis()));
                                        properties.store(new OutputStreamWriter(fos, "utf-8"), null);
                                    } finally {
                                        FileUtils2.closeQuietly(fos);
                                    }
                                    // hasUpdate=true with a null notice tells the caller the check
                                    // succeeded and the current package is already up to date.
                                    dispatchCallback(callback, true, null, silentUpdate);

                                } else {
                                    // The new version is announced before any download begins, and
                                    // is announced even when no download follows.
                                    final UpdateNotice notice = new UpdateNotice();

                                    notice.appName = bundle.name;
                                    notice.iconPath = bundle.icon;
                                    // Silent mode suppresses this and every other check-result
                                    // callback.
                                    dispatchCallback(callback, true, notice, silentUpdate);

                                    // inheritSharedPreferences is the switch that moves on from
                                    // only announcing to downloading and installing.
                                    if (inheritSharedPreferences) {
                                        if (downloader == null) {
                                            notifyFailure(callback);
                                        } else {
                                            // The download target uses the appId parameter, while
                                            // install paths use bundle.appId from the response.
                                            String dir = getBundleDir(context, appId);
                                            Downloader.Callback downloaderCallback = new Downloader.Callback() {
                                                @Override
                                                public void onSuccess(String downloadFile) {
                                                    // downloadFile is the downloaded archive's path;
                                                    // verifyAndInstall either moves it to <version>.zip
                                                    // or deletes it.
                                                    verifyAndInstall(context, bundle, callback, downloadFile, reporter, silentUpdate);
                                                }

                                                @Override
                                                public void onFail(String msg) {
                                                    // Silent downloads fail without calling back; only
                                                    // the reporter's earlier state remains.
                                                    if (!silentUpdate) {
                                                        notifyFailure(callback);
                                                    }
                                                }

                                                @Override
                                                public void onTimeout() {
                                                    // A timeout is handled exactly like a failure.
                                                    onFail("onTimeout");
                                                }

                                                @Override
                                                public void onProgress(long current, long size) {
                                                }
                                            };
                                            // The bundle directory may not exist yet on first
                                            // install; the mkdirs result is not checked, so a
                                            // failure shows up later in the download.
                                            File dirFile = new File(dir);
                                            if (!dirFile.exists()) {
                                                dirFile.mkdirs();
                                            }
                                            // Reports "download" as the status via
                                            // createDownloader before handing off.
                                            downloader.download(bundle.url, dir, downloaderCallback);
                                        }
                                    }
                                }
                            }
                        } catch (Throwable e) {
                            // Any parse, I/O or path-check failure is folded into mmp_exception
                            // and reported as no update.
                            reporter.report("mmp_exception", e.getMessage());
                            dispatchCallback(callback, false, null, silentUpdate);
                        } finally {
                            // Closing here releases the connection whichever branch ran, including
                            // the download branch, whose download proceeds separately.
                            response.close();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures, including a cancelled Call, end up here as no update.
                reporter.report("mmp_exception", "" + e);
                dispatchCallback(callback, false, null, silentUpdate);
            }
        }, reporter);
    }

    /**
     * Bridges any thread to the main thread. On the main thread it calls back inline; otherwise it
     * posts. hasUpdate picks onUpdate over onNoUpdate.
     */
    private static void dispatchCallback(final UpdateCallback callback, final boolean hasUpdate,
                                         final UpdateNotice noticeInfo, boolean silentUpdate) {
        // Silent mode never reaches the caller's check callbacks.
        if (silentUpdate) {
            return;
        }
        if (callback == null) {
            return;
        }
        // Calling inline on the main thread avoids an extra hop and keeps the order of calls made
        // there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (hasUpdate) {
                callback.onUpdate(noticeInfo);
            } else {
                callback.onNoUpdate();
            }
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (hasUpdate) {
                        callback.onUpdate(noticeInfo);
                    } else {
                        callback.onNoUpdate();
                    }
                }
            });
        }
    }

    /**
     * Delivers onReady with the installed version and the final zip path, always on the main
     * thread.
     */
    private static void notifyReady(final UpdateCallback callback, final UpdateInfoList.BundleInfo bundle,
                                    final String zipPath) {
        if (callback == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // shareSupported is true only when the int is exactly 1.
            callback.onReady(bundle.version, "1".equals(String.valueOf(bundle.shareSupported)), zipPath);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onReady(bundle.version, "1".equals(String.valueOf(bundle.shareSupported)), zipPath);
                }
            });
        }
    }

    /**
     * Reports a failed update through onError on the main thread. A null callback is ignored.
     */
    private static void notifyFailure(final UpdateCallback callback) {
        if (callback == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onError();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError();
                }
            });
        }
    }

    /**
     * Runs the install steps in order on the worker thread: md5 check, path checks, removal of the
     * old package, unzip, move of the zip into place, and the properties write. Whenever a step
     * fails before the end, the finally block deletes the downloaded file and any partial unzip.
     */
    private static void verifyAndInstall(final Context context, final UpdateInfoList.BundleInfo bundle,
                                         final UpdateCallback callback, final String zipPath,
                                         final StatusReporter reporter, final boolean silentUpdate) {
        // Moved onto the worker thread because the downloader calls back on its own thread, and
        // file steps must not overlap with other checks.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                File zipFile = new File(zipPath);
                String unzipPath = null;
                boolean installed = false;
                try {
                    // md5校验
                    if (!TextUtils.equals(bundle.md5, FileUtils.getFileMd5(zipFile))) {
                        // On an md5 mismatch the status is "verify"; the return still passes
                        // through finally, which deletes the downloaded file.
                        if (!silentUpdate) {
                            reporter.report("mmp_updateStatus", "verify");
                            notifyFailure(callback);
                        }
                        return;
                    }
                    // Both checks throw IOException if bundle.appId or bundle.version would step
                    // outside the expected directories.
                    File bundleDir = checkedFile(new File(context.getFilesDir(), "hera/zip"),
                            getBundleDir(context, bundle.appId));
                    checkedFile(bundleDir, getZipPath(context, bundle.appId, bundle.version));

                    // 删除旧版的包
                    String lowVersion = null;
                    // Reads the current version before anything is replaced, so its zip can be
                    // removed and its presence inspected later.
                    Properties lowVersionProp = loadProperties(context, bundle.appId, false, false);
                    if (lowVersionProp != null) {
                        lowVersion = lowVersionProp.getProperty("version");
                    }
                    // A silent install leaves the current package untouched, so an app using it is
                    // not disturbed.
                    if (!TextUtils.isEmpty(lowVersion) && !silentUpdate) {
                        File lowVersionZip = new File(getZipPath(context, bundle.appId, lowVersion));
                        if (!silentUpdate && lowVersionZip.isFile() && !lowVersionZip.delete()) {
                            reporter.report("mmp_exception", "delete lowVersion zip failed");
                            notifyFailure(callback);
                            return;
                        }
                    }
                    // The extracted source of the previous version is removed before the new one
                    // is unpacked; failing to delete it stops the install.
                    if (!silentUpdate && !FileUtils.deleteFile(MMPStorage.getSourceDir(context, bundle.appId))) {
                        reporter.report("mmp_exception", "delete source dir failed");
                        notifyFailure(callback);
                        return;
                    }

                    // 解压zip
                    File versionDir = MMPStorage.getVersionSourceDir(context, bundle.appId, bundle.version);
                    // Rejects a version whose resolved directory would not sit inside its own
                    // parent, for example one containing "..".
                    checkedFile(versionDir.getAbsoluteFile().getParentFile(), versionDir.getAbsolutePath());
                    unzipPath = versionDir.getAbsolutePath();
                    // unzipPath is set before unzipping, so finally can remove a partial
                    // extraction.
                    if (!ZipUtils.unzip(zipPath, unzipPath)) {
                        if (silentUpdate) {
                            FileUtils.deleteFile(unzipPath);
                            return;
                        } else {
                            reporter.report("mmp_updateStatus", "unzip");
                            notifyFailure(callback);
                            return;
                        }
                    }

                    // 移动zip包为新名字
                    String newVersionZipPath = getZipPath(context, bundle.appId, bundle.version);
                    // Clears any older file at the target name, since renameTo does not replace an
                    // existing file on every platform.
                    File newVersionZip = new File(newVersionZipPath);
                    // Silent mode returns quietly here; finally then deletes the download and the
                    // unzip directory.
                    if (newVersionZip.exists() && !newVersionZip.delete()) {
                        if (silentUpdate) {
                            return;
                        }
                        reporter.report("mmp_exception", "delete zip failed before rename");
                        notifyFailure(callback);
                        return;
                    }
                    // The downloaded file becomes <version>.zip; after this the original path no
                    // longer exists.
                    if (!zipFile.renameTo(new File(newVersionZipPath))) {
                        if (silentUpdate) {
                            return;
                        }
                        reporter.report("mmp_exception", "rename zip failed");
                        notifyFailure(callback);
                        return;
                    }

                    // 更新prop文件
                    Properties prop = new Properties();
                    prop.setProperty("appName", bundle.name);
                    prop.setProperty("iconPath", bundle.icon);
                    prop.setProperty("version", bundle.version);
                    prop.setProperty("md5", bundle.md5);
                    prop.setProperty("appid", bundle.appId);
                    prop.setProperty("checkTime", Long.toString(System.currentTimeMillis()));
                    prop.setProperty("shareSupported", String.valueOf(bundle.shareSupported));
                    // Computed again because the old zip was deleted above in non-silent mode, so
                    // it usually no longer exists here.
                    File lowVersionZip = TextUtils.isEmpty(lowVersion) ? null : new File(getZipPath(context, bundle.appId, lowVersion));
                    // Always equals silentUpdate. If silent, the condition is true and yields
                    // true. Otherwise it yields false on both branches. A silent install writes
                    // propNew.properties and a normal one writes prop.properties.
                    boolean useNewProp = silentUpdate || lowVersionZip != null && lowVersionZip.exists() ? silentUpdate : false;
                    // Opening the stream truncates any existing file of that name before store()
                    // writes the new values.
                    FileOutputStream fos = new FileOutputStream(getPropPath(context, bundle.appId, useNewProp));
                    try {
                        prop.store(new OutputStreamWriter(fos, "utf-8"), null);
                    } finally {
                        FileUtils2.closeQuietly(fos);
                    }

                    // Silent installs are ready on disk but report nothing; checkAppUpdate later
                    // finds them through propNew.properties.
                    if (!silentUpdate) {
                        notifyReady(callback, bundle, newVersionZipPath);
                    }
                    // Set only after every step succeeded, so finally keeps the unpacked
                    // directory.
                    installed = true;
                } catch (Throwable e) {
                    // A failed path check throws IOException, which lands here with its message
                    // appended to mmp_exception.
                    reporter.report("mmp_exception", e.getMessage());
                    if (!silentUpdate) {
                        notifyFailure(callback);
                    }
                } finally {
                    // 安装成功时保留解压目录
                    if (!installed) {
                        // Deletes the downloaded file on every failure, from an md5 mismatch to a
                        // failed properties write.
                        if (zipFile != null) {
                            try {
                                zipFile.delete();
                            } catch (Throwable ignored) {

                            }
                        }
                        try {
                            if (unzipPath != null) {
                                FileUtils.deleteFile(unzipPath);
                            }
                        } catch (Throwable ignored) {

                        }
                    }
                }
            }
        });
    }

    /**
     * Collects status values for one task, synchronized because the OkHttp, worker and main
     * threads all report into it.
     */
    private static class StatusReporter {
        /**
         * Keys map to their latest value, except mmp_exception, which accumulates.
         */
        private Map<String, Object> params = new HashMap<>();

        synchronized void clear() {
            params.clear();
        }

        synchronized void report(String key, String status) {
            // Exceptions are appended instead of overwritten. For example, reporting "a" and then
            // "b" gives "a, b".
            if ("mmp_exception".equals(key) && params.containsKey("mmp_exception")) {
                String newV = "" + params.get("mmp_exception") + ", " + status;
                params.put("mmp_exception", newV);
            } else {
                params.put(key, status);
            }
        }

        /**
         * Logs only when an update status was recorded, then clears the map whether or not it
         * logged.
         */
        private synchronized void reportToLogger(Context context, String appId) {
            if (params.isEmpty()) {
                return;
            }
            // Without mmp_updateStatus, for example after a cancel() cleared the map, everything
            // collected is dropped unlogged.
            if (params.containsKey("mmp_updateStatus")) {
                Properties prop = loadProperties(context, appId, false, false);
                if (prop != null) {
                    String zipPath = getZipPath(context, appId, prop.getProperty("version"));
                    File zipFile = new File(zipPath);
                    if (zipFile.isFile()) {
                        prop.put("zipPath", zipPath);
                        prop.put("zipMd5", FileUtils.getFileMd5(zipFile));
                    } else {
                        prop.put("zipPath", "");
                        prop.put("zipMd5", "");
                    }
                    report("mmp_appName", prop.getProperty("appName"));
                }
                // Concatenation yields "null" when no prop.properties could be read.
                report("mmp_cache", "" + prop);
                report("mmp_freeSpace", MMPStorage.getFreeSpaceMB() + "M");
                report("mmp_network", NetworkUtils2.isConnected(context) ? "connect" : "disconnect");
                report("mmp_netType", (NetworkUtils2.isWifi(context) ? "wifi" : "") + (NetworkUtils2.isMobile(context) ? "mobile" : ""));
                report("mmp_appId", appId);
                // Logs under mmp_checkupdate with every key collected during this run.
                MMPEnvHelper.getLogger().log("mmp_checkupdate", null, params);
            }
            // Clearing here means each "end" event logs a run at most once.
            params.clear();
        }
    }
}
