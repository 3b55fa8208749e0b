package com.meituan.mmp.lib.api.network;

import android.content.Context;
import android.text.TextUtils;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;

import com.meituan.mmp.lib.api.BaseApi;
import com.meituan.mmp.lib.config.AppConfig;
import com.meituan.mmp.lib.log.Logger;
import com.meituan.mmp.lib.util.FileUtils;
import com.meituan.mmp.lib.util.HttpClientManager;
import com.meituan.mmp.lib.util.IOUtils;
import com.meituan.mmp.lib.util.JsonUtils;
import com.meituan.mmp.main.IApiCallback;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadFileApi extends BaseApi {
    /**
     * Scheme put in front of the bare temp file name. UploadFileApi resolves the same prefix back
     * against the app directory.
     */
    private static final String WDFILE_PREFIX = "wdfile://";
    /**
     * Download target directory. If it is empty, every call fails before any request is made.
     */
    private String cacheDir;

    public DownloadFileApi(Context context, AppConfig appConfig) {
        super(context);
        cacheDir = appConfig.getAppLibDir(context);
    }

    @Override
    public String[] getApiNames() {
        return new String[]{"downloadFile"};
    }

    @Override
    public void invoke(String name, JSONObject arg, final IApiCallback callback) {
        final String url = arg.optString("url");
        JSONObject header = arg.optJSONObject("header");
        if (TextUtils.isEmpty(cacheDir) || TextUtils.isEmpty(url)) {
            callback.onFail();
            return;
        }
        Request request;
        try {
            // Headers.of throws IllegalArgumentException on illegal header names or values, and
            // url() throws it for unparseable URLs. Catching it turns both into a failure callback
            // instead of an exception escaping invoke.
            Headers headers = Headers.of(JsonUtils.toStringMap(header));
            request = new Request.Builder()
                    .headers(headers)
                    .url(url)
                    .build();
        } catch (IllegalArgumentException e) {
            callback.onFail();
            return;
        }
        HttpClientManager.getInstance().getDownloadFileClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFail(null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The suffix is taken from the final request URL's encoded path, so after a
                // redirect it reflects the redirected location.
                String fileName = FileUtils.getFileSuffix(response.request().url().encodedPath());
                // The file is named tmp_, then the current millisecond clock value, then that
                // suffix.
                File file = new File(cacheDir, "tmp_" + System.currentTimeMillis() + fileName);
                // A false result drops the file reference, so the code below reports failure.
                boolean createSuccess = IOUtils.writeToFile(response.body().byteStream(), file);
                if (!createSuccess) {
                    file = null;
                }
                int statusCode = response.code();
                String tempFilePath = null;
                if (file != null) {
                    // Only the file name is returned, not its absolute path; it is meant to be
                    // resolved relative to the app directory.
                    tempFilePath = WDFILE_PREFIX + file.getName();
                }
                // Success is reported for any HTTP status, including 4xx and 5xx, as long as the
                // body was written; the caller tells them apart by statusCode.
                if (!TextUtils.isEmpty(tempFilePath)) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("statusCode", statusCode);
                        result.put("tempFilePath", tempFilePath);
                        callback.onSuccess(result);
                        return;
                    } catch (JSONException e) {
                        Logger.error("InnerApi", "downloadFile assemble result exception!");
                    }
                }
                // Reached when writing failed or the result JSON could not be built.
                callback.onFail(null);
            }
        });
    }
}
