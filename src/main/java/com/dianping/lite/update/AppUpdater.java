/*
 * Asks a server whether a newer zip bundle exists for an app id, downloads it, verifies its md5
 * and writes a pending properties file; a later call to activateBundle promotes that pending file
 * to the current one. checkForUpdate sends the request through OkHttp, then parses the manifest
 * and starts the download on a single background handler thread. installBundle runs on that same
 * thread, so parsing and installs run one after another. The downloaded zip is renamed to
 * "<version>.zip" under the app's zip directory, and its metadata goes into prop.properties or
 * propNew.properties. currentVersion is set only by activateBundle and read by getCurrentVersion.
 */
package com.dianping.lite.update;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import com.dianping.lite.init.AppEnvironment;
import com.dianping.storage.AppEnv;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.meituan.mmp.lib.util.ZipUtils;
import com.meituan.mmp.main.MMPEnvHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Properties;

public class AppUpdater {
    private static final String TAG = "d";

    /**
     * Single background looper on which manifest parsing and bundle installation both run, away
     * from OkHttp's threads and the main thread.
     */
    private static Handler handler;

    /**
     * Public and non-final, so other code can assign a different Downloader; checkForUpdate uses
     * whichever one is assigned when the manifest arrives.
     */
    public static Downloader downloader;

    /**
     * Version of the bundle that activateBundle last selected; getCurrentVersion reports "assets"
     * while this is null or empty.
     */
    public static String currentVersion;

    static {
        HandlerThread handlerThread = new HandlerThread("hera-appupdate#1");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        downloader = new Downloader() {

            // Only the most recent Call is kept, so starting a second download overwrites it and
            // cancel reaches just that one.
            private Call call;

            @Override
            public void download(String url, final String destPath, final Downloader.Callback callback) {
                Log.d(TAG, "start download");
                Request request = new Request.Builder().url(url).build();
                call = HttpClientHolder.getInstance().getClient().newCall(request);
                call.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        callback.onFail(e == null ? null : e.toString());
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (response.isSuccessful()) {
                            Log.d(TAG, "download success");
                            String urlPath = response.request().url().encodedPath();
                            // The extension comes from the path of the request that produced the
                            // response, which is the final URL after any redirects; for example, a
                            // path "/b/app.zip" gives a file named like "tmp_123.zip".
                            File saveFile = new File(destPath, "tmp_" + System.currentTimeMillis() + FileUtils.getFileExtension(urlPath));
                            // writeStreamToFile closes the body stream itself, which is why the
                            // success path returns without closing the body here.
                            if (response.body() != null && IoUtils.writeStreamToFile(response.body().byteStream(), saveFile)) {
                                callback.onSuccess(saveFile.getAbsolutePath());
                                return;
                            }
                        }
                        // Reached on a non-success status or a failed write; the body is closed so
                        // OkHttp can release the connection, and the caller gets only "download
                        // fail".
                        if (response.body() != null) {
                            response.body().close();
                        }
                        callback.onFail("download fail");
                    }
                });
            }

            @Override
            public void cancel() {
                if (call != null) {
                    call.cancel();
                }
            }
        };
    }

    // Promotes a pending downloaded bundle (propNew) to the current one and returns the zip path to use
    public static String activateBundle(Context context, String appid) {
        // A bundle is chosen only when the app version code that installBundle stored through
        // AppEnv equals the running app's version code; otherwise null is returned and
        // currentVersion is left as it is.
        if (!("" + AppEnvironment.getVersionCode(context)).equals(AppEnv.getInstance().getString("appVersion", "version", 31539600000L))) {
            return null;
        }
        // Both files are read without checking that their zip exists.
        Properties properties = loadProperties(context, appid, false, false);
        Properties newProperties = loadProperties(context, appid, false, true);
        String path = null;
        if (newProperties != null) {
            // The current zip is deleted only when its version differs from the pending one; with
            // equal versions both names point to the same zip, and deleting it would remove the
            // new bundle.
            if (properties != null && !TextUtils.equals(properties.getProperty("version"), newProperties.getProperty("version"))) {
                FileUtils.deleteRecursively(CachePaths.getZipPath(context, appid, properties.getProperty("version")));
            }
            // Previously extracted sources for this app are removed on every promotion.
            FileUtils.deleteRecursively(HeraDirs.getSourceDir(context, appid));
            String propertiesPath = CachePaths.getPropertiesPath(context, appid, false);
            String newPropertiesPath = CachePaths.getPropertiesPath(context, appid, true);
            // The old prop.properties is deleted before propNew is renamed onto its name; if the
            // rename fails, the next line still deletes propNew, and no properties file is left.
            FileUtils.deleteRecursively(propertiesPath);
            new File(newPropertiesPath).renameTo(new File(propertiesPath));
            FileUtils.deleteRecursively(newPropertiesPath);
            path = CachePaths.getZipPath(context, appid, newProperties.getProperty("version"));
            currentVersion = newProperties.getProperty("version");
        } else if (properties != null) {
            path = CachePaths.getZipPath(context, appid, properties.getProperty("version"));
            currentVersion = properties.getProperty("version");
        }
        return path;
    }

    public static String getCurrentVersion() {
        if (TextUtils.isEmpty(currentVersion)) {
            return "assets";
        }
        return currentVersion;
    }

    /**
     * Failures at every step end silently. A successful download leads to installBundle writing
     * propNew.properties, which takes effect only at the next activateBundle call.
     */
    public static void checkForUpdate(final Context context, final String appid) {
        buildCheckRequest(context, appid).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, final Response response) {
                if (response == null) {
                    return;
                }

                // Parsing and file work move from OkHttp's callback thread to the handler thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BundleManifest manifest;
                        try {
                            // Only JsonParseException is caught here, and the finally block closes
                            // the response whether parsing succeeds or not.
                            manifest = new Gson().fromJson(new InputStreamReader(response.body().byteStream()), BundleManifest.class);
                        } catch (JsonParseException e) {
                            return;
                        } finally {
                            response.close();
                        }
                        // Only the first bundle in the manifest is considered.
                        if (manifest == null || manifest.bundles == null || manifest.bundles.isEmpty() || manifest.bundles.get(0) == null) {
                            return;
                        }
                        // With checkFileExists set, a missing zip for the recorded version makes
                        // properties null, so the bundle is downloaded again even when the md5
                        // matches.
                        Properties properties = loadProperties(context, appid, true, false);
                        final BundleManifest.BundleInfo remoteBundle = manifest.bundles.get(0);
                        // Skip the download when the installed bundle already has the same md5
                        if (properties != null &&
                                TextUtils.equals(properties.getProperty("md5"), remoteBundle.md5)) {
                            return;
                        }
                        // The download is written straight into the app's zip directory under a
                        // temporary name; the directory is created below if it is missing.
                        String destDir = CachePaths.getZipDir(context, appid);
                        Downloader.Callback callback = new Downloader.Callback() {

                            @Override
                            public void onSuccess(String filePath) {
                                // newFile true makes installBundle write propNew.properties rather
                                // than prop.properties.
                                installBundle(context, remoteBundle, null, filePath, true);
                            }

                            @Override
                            public void onTimeout() {
                                onFail("onTimeout");
                            }

                            @Override
                            public void onFail(String reason) {

                            }

                            @Override
                            public void onProgress(long finished, long total) {

                            }
                        };
                        File file = new File(destDir);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        downloader.download(remoteBundle.url, destDir, callback);
                    }
                });
            }
        });
    }

    /**
     * On the handler thread, checks the zip's md5 against the manifest and checks that the app id
     * and version keep every derived path inside its expected parent. It then test-unzips the
     * archive, renames it to "<version>.zip" and writes the properties file. zipFile and
     * sourcePath name leftovers for the finally block to delete. Both are set to null only after
     * every step succeeds, so an early return or exception removes the temporary zip and any
     * extracted files.
     */
    private static void installBundle(final Context context, final BundleManifest.BundleInfo remoteBundle, final Callback callback, final String zipPath, final boolean newFile) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                File zipFile = new File(zipPath);
                String sourcePath = null;
                try {
                    String zipMd5 = FileUtils.computeMd5(zipFile);
                    // A mismatch ends the install, and the finally block deletes the downloaded
                    // zip.
                    if (!TextUtils.equals(remoteBundle.md5, zipMd5)) {
                        Log.e(TAG, "下载zip的md5不对");
                        return;
                    }
                    String zipDir = CachePaths.getZipDir(context, remoteBundle.appId);
                    String appDir = HeraDirs.getAppDir(context);
                    String bundleDir = appDir + remoteBundle.appId;
                    String versionDir = bundleDir + "/source/" + (TextUtils.isEmpty(remoteBundle.version) ? "0" : remoteBundle.version);
                    // Both sides are canonicalized, so ".." or a separator inside appId or version
                    // is caught when it leads out of the parent; for example, version "../x" makes
                    // the zip path resolve to hera/zip/x.zip, which is not under the app's zip
                    // directory, and the install stops.
                    if (!isWithin(context.getFilesDir().getAbsolutePath() + "/hera/zip", zipDir)
                            || !isWithin(zipDir, CachePaths.getZipPath(context, remoteBundle.appId, remoteBundle.version))
                            || !isWithin(appDir, bundleDir)
                            || !isWithin(bundleDir + "/source", versionDir)) {
                        Log.e(TAG, "invalid bundle path");
                        return;
                    }
                    Properties prop = loadProperties(context, remoteBundle.appId, false, false);
                    if (prop != null) {
                        prop.getProperty("version");
                    }
                    // getVersionDir also creates this directory.
                    sourcePath = HeraDirs.getVersionDir(context, remoteBundle.appId, remoteBundle.version).getAbsolutePath();
                    // Unzipping only verifies that the archive is intact; the extracted files are removed again
                    boolean unzipResult = ZipUtils.unzip(zipPath, sourcePath);
                    if (!unzipResult) {
                        Log.e(TAG, "解压zip失败");
                        FileUtils.deleteRecursively(sourcePath);
                        return;
                    }
                    FileUtils.deleteRecursively(sourcePath);
                    String newPath = CachePaths.getZipPath(context, remoteBundle.appId, remoteBundle.version);
                    File newZipFile = new File(newPath);
                    // An existing zip with this version's name is removed first so the rename has
                    // a free target; if that removal fails, the install stops.
                    if (newZipFile.exists() && !newZipFile.delete()) {
                        Log.e(TAG, "删除新版本同名包失败");
                        return;
                    }
                    boolean rename = zipFile.renameTo(new File(newPath));
                    if (!rename) {
                        Log.e(TAG, "zip重命名失败");
                        return;
                    }
                    Properties properties = new Properties();
                    properties.setProperty("appName", remoteBundle.name);
                    properties.setProperty("iconPath", remoteBundle.iconPath);
                    properties.setProperty("version", remoteBundle.version);
                    properties.setProperty("md5", remoteBundle.md5);
                    properties.setProperty("appid", remoteBundle.appId);
                    // The app version code is stored both in the properties file and through
                    // AppEnv; activateBundle compares only the AppEnv copy with the running
                    // version.
                    properties.setProperty("appVersion","" + AppEnvironment.getVersionCode(context));
                    AppEnv.getInstance().putString("appVersion", "version", "" + AppEnvironment.getVersionCode(context), 31539600000L);
                    FileOutputStream out = new FileOutputStream(CachePaths.getPropertiesPath(context, remoteBundle.appId, newFile));
                    try {
                        properties.store(new OutputStreamWriter(out, "utf-8"), null);
                    } finally {
                        out.close();
                    }
                    // Installed successfully: nothing to clean up
                    zipFile = null;
                    sourcePath = null;
                    Log.d(TAG, "更新缓存成功");
                } catch (Throwable throwable) {
                    // Any exception, including an IOException from isWithin or from writing the
                    // properties file, is printed and dropped; the finally block still runs.
                    throwable.printStackTrace();
                } finally {
                    if (zipFile != null) {
                        try {
                            zipFile.delete();
                        } catch (Throwable throwable) {
                        }
                    }
                    if (sourcePath != null) {
                        try {
                            FileUtils.deleteRecursively(sourcePath);
                        } catch (Throwable throwable) {
                        }
                    }
                }
            }
        });
    }

    /**
     * True only when path's canonical form, with ".." and symbolic links resolved, lies strictly
     * below base; the appended separator rejects equal paths and name-prefix siblings, so base
     * "/a/zip" accepts "/a/zip/x" but not "/a/zip" or "/a/zipx".
     */
    private static boolean isWithin(String base, String path) throws IOException {
        String basePath = new File(base).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.startsWith(basePath + File.separator);
    }

    private static Call buildCheckRequest(Context context, String appid) {
        String endPoint = "https://apimobile.example/appupdate/mmp/checkUpdate";
        // The query values are concatenated without URL encoding, so appid and the environment
        // values go into the URL exactly as they are.
        String requestUrl = endPoint + "?appVersion=" + MMPEnvHelper.getEnvInfo().getAppVersionCode() +
                "&app=" + MMPEnvHelper.getEnvInfo().getAppName() + "&platform=Android" + "&uuid=" + MMPEnvHelper.getEnvInfo().getUUID() +
                "&ci=0" + "&channel=" + MMPEnvHelper.getEnvInfo().getChannel() + "&bundleName=" + appid;
        Request request = new Request.Builder().url(requestUrl).build();
        return HttpClientHolder.getInstance().getClient().newCall(request);
    }

    /**
     * Reads prop.properties, or propNew.properties when newProperties is set, as UTF-8, and
     * returns null on any IOException, including a missing file. With checkFileExists it also
     * requires a "version" key and an existing "<version>.zip", and returns null otherwise.
     */
    private static Properties loadProperties(Context context, String appName, boolean checkFileExists, boolean newProperties) {
        InputStream in = null;
        try {
            String propertiesPath = CachePaths.getPropertiesPath(context, appName, newProperties);
            Properties properties = new Properties();
            in = new FileInputStream(propertiesPath);
            properties.load(new InputStreamReader(in, "utf-8"));
            if (checkFileExists) {
                if (!properties.containsKey("version")) {
                    return null;
                }
                String version = properties.getProperty("version");
                String zipPath = CachePaths.getZipPath(context, appName, version);
                File zip = new File(zipPath);
                if (!zip.isFile()) {
                    return null;
                }
            }
            return properties;
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

}
