/*
 * Uploads one file to a storage service in two network steps: it asks an endpoint, built from a
 * token in the app's manifest meta-data, for a signed upload address, then sends the file to the
 * returned putFile address and hands the getFile address to the callback as a URL. Checks, and
 * compression to a sibling .zip file when zipping, run on the caller's thread, while the network
 * steps run on one static executor shared by every instance. The token is cached in the static
 * TOKEN after the first non-empty read. In the zipping flow the temporary archive is deleted when
 * the background work ends.
 */
package com.meituan.android.common.fileuploader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.meituan.uuid.UuidProvider;
import com.sankuai.android.threadpool.ExecutorFactory;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONObject;

class UploadClient {

    /**
     * Static, so every UploadClient queues its uploads on this same executor.
     */
    private static final Executor mExecutor = ExecutorFactory.newExecutor("fileuploader-UploadClient");
    private final Context mContext;
    /**
     * Shared cache filled by obtainToken; package-visible, so other classes in this package can
     * read or preset it.
     */
    static String TOKEN;

    UploadClient(Context context) {
        mContext = context;
    }

    /**
     * 上传Notes
     * @param path 上传的文件路径，单个文件
     */
    void uploadFile(final File path, final String fileNamePrefix, final PickupUploadCallback callback) {
        // Argument checks and compression happen synchronously, so these early failures reach the
        // callback on the calling thread, before anything is queued.
        try {
            if (path == null) {
                callback.onFailed(new IllegalArgumentException("file is null"));
                return;
            }
            if (!path.exists()) {
                callback.onFailed(new IllegalArgumentException(path.getAbsolutePath() + " is not exists."));
                return;
            }
            final String originFilePath = path.getAbsolutePath();
            // The archive sits beside the source, e.g. /data/logs/a.txt is packed into
            // /data/logs/a.txt.zip.
            final String zipFilePath = originFilePath + ".zip";
            final boolean compressResult = Util.compress(originFilePath, zipFilePath);
            if (!compressResult) {
                callback.onFailed(new RuntimeException("failed to compress the file :" + originFilePath));
                return;
            }
            final File zipFile = new File(zipFilePath);
            // Existence is checked again after Util.compress reports success, and a missing
            // archive is reported as its own failure.
            if (!zipFile.exists()) {
                callback.onFailed(new IllegalArgumentException(zipFilePath + " is not exists."));
                return;
            }
            // From here on the callback is invoked on the executor's thread, not the caller's.
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Context context = mContext;
                        if (context == null) {
                            callback.onFailed(new IllegalArgumentException("context is null."));
                            return;
                        }

                        Map<String, String> metaData = new HashMap<String, String>();
                        metaData.put("contentType", "application/zip");
                        // The key is left out for a null or empty prefix, which is the case for
                        // the two-argument overload.
                        if (!TextUtils.isEmpty(fileNamePrefix)) {
                            metaData.put("fileNamePrefix", fileNamePrefix);
                        }

                        // The device UUID from UuidProvider goes into the metadata of every
                        // signed-URL request.
                        metaData.put("uuid", UuidProvider.getInstance().getUuid(context));
                        String kitefly_token = obtainToken(context);

                        if (TextUtils.isEmpty(kitefly_token)) {
                            callback.onFailed(new IllegalArgumentException("token is null."));
                            return;
                        }

                        // The token forms a path segment of the signed-URL endpoint.
                        String signedUrlApi = "https://upload.example/"+kitefly_token+"/file-upload/signed-url";
                        String result = Util.request(signedUrlApi, metaData);
                        // An empty reply from Util.request is reported in the else branch, with
                        // the endpoint in the message.
                        if (!TextUtils.isEmpty(result)) {
                            Throwable err = null;
                            try {
                                JSONObject json = new JSONObject(result);
                                // optInt yields 0 when "code" is absent, so a reply without a code
                                // takes the success branch and then needs a "data" object; without
                                // one, getJSONObject throws and the catch below reports it.
                                int errCode = json.optInt("code");
                                String errMsg = json.optString("message");
                                if (errCode == 0) {
                                    json = json.getJSONObject("data");
                                    // putFile is the address the file is sent to, and getFile the
                                    // address handed to onSuccess.
                                    String putFile = json.optString("putFile");
                                    String getFile = json.optString("getFile");

                                    // When putFile is empty, onFailed is called.
                                    if (!TextUtils.isEmpty(putFile)) {
                                        if (Util.reportFile(putFile, zipFilePath)) {
                                            // An empty or missing getFile (optString gives "")
                                            // makes new URL throw, and the catch below reports
                                            // that through onFailed.
                                            callback.onSuccess(new URL(getFile));
                                        } else {
                                            err = new RuntimeException("report file error.");
                                            callback.onFailed(err);
                                        }
                                    } else {
                                        err = new RuntimeException("putFile is empty.");
                                        callback.onFailed(err);
                                    }
                                } else {
                                    err = new RuntimeException(errMsg);
                                    callback.onFailed(err);
                                }
                            } catch (Throwable e) {
                                err = new RuntimeException(e.getMessage());
                                callback.onFailed(err);
                            }
                        } else {
                            callback.onFailed(new RuntimeException(signedUrlApi + "request error"));
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        callback.onFailed(e);
                    } finally {
                        if (zipFile.exists()) {
                            zipFile.delete();
                        }
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            callback.onFailed(e);
        }
    }

    /**
     * With needZip false, the same two-step flow sends the original file as is, creating and
     * deleting no temporary file; contentType is still sent as application/zip.
     */
    void uploadFile(final boolean needZip, final File path, final String fileNamePrefix, final PickupUploadCallback callback) {
        if (needZip) {
            uploadFile(path, fileNamePrefix, callback);
        } else {
            try {
                if (path == null) {
                    callback.onFailed(new IllegalArgumentException("file is null"));
                    return;
                }
                if (!path.exists()) {
                    callback.onFailed(new IllegalArgumentException(path.getAbsolutePath() + " is not exists."));
                    return;
                }
                final String originFilePath = path.getAbsolutePath();
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Context context = mContext;
                            if (context == null) {
                                callback.onFailed(new IllegalArgumentException("context is null."));
                                return;
                            }

                            Map<String, String> metaData = new HashMap<String, String>();
                            metaData.put("contentType", "application/zip");
                            if (!TextUtils.isEmpty(fileNamePrefix)) {
                                metaData.put("fileNamePrefix", fileNamePrefix);
                            }

                            metaData.put("uuid", UuidProvider.getInstance().getUuid(context));
                            String kitefly_token = obtainToken(context);

                            if (TextUtils.isEmpty(kitefly_token)) {
                                callback.onFailed(new IllegalArgumentException("token is null."));
                                return;
                            }

                            String signedUrlApi = "https://upload.example/"+kitefly_token+"/file-upload/signed-url";
                            String result = Util.request(signedUrlApi, metaData);
                            if (!TextUtils.isEmpty(result)) {
                                Throwable err = null;
                                try {
                                    JSONObject json = new JSONObject(result);
                                    int errCode = json.optInt("code");
                                    String errMsg = json.optString("message");
                                    if (errCode == 0) {
                                        json = json.getJSONObject("data");
                                        String putFile = json.optString("putFile");
                                        String getFile = json.optString("getFile");

                                        if (!TextUtils.isEmpty(putFile)) {
                                            if (Util.reportFile(putFile, originFilePath)) {
                                                callback.onSuccess(new URL(getFile));
                                            } else {
                                                err = new RuntimeException("report file error.");
                                                callback.onFailed(err);
                                            }
                                        } else {
                                            err = new RuntimeException("putFile is empty.");
                                            callback.onFailed(err);
                                        }
                                    } else {
                                        err = new RuntimeException(errMsg);
                                        callback.onFailed(err);
                                    }
                                } catch (Throwable e) {
                                    err = new RuntimeException(e.getMessage());
                                    callback.onFailed(err);
                                }
                            } else {
                                callback.onFailed(new RuntimeException(signedUrlApi + "request error"));
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            callback.onFailed(e);
                        }
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 上传Notes
     * @param path 上传的文件路径，单个文件
     */
    void uploadFile(final File path, final PickupUploadCallback callback) {
        // Delegates with an empty prefix, so the request carries no fileNamePrefix entry.
        uploadFile(path, "", callback);
    }

    /**
     * An empty result is not cached, so when the meta-data lacks the token it is read again on
     * every upload.
     */
    private static String obtainToken(Context context) {
        if (TextUtils.isEmpty(TOKEN)) {
            TOKEN = obtainTokenInner(context);
        }
        return TOKEN;
    }

    /**
     * Reads the "kitefly_token" string from the application's manifest meta-data. A null context
     * gives "", a missing key gives null, and any failure of the lookup, such as a package with no
     * meta-data, is swallowed and gives "".
     */
    private static String obtainTokenInner(Context context) {
        if (null == context) {
            return "";
        } else {
            String token = "";
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                token = applicationInfo.metaData.getString("kitefly_token");
            } catch (Throwable e) {
            }
            return token;
        }
    }
}
