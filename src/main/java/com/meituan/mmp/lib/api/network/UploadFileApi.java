package com.meituan.mmp.lib.api.network;

import android.content.Context;
import android.text.TextUtils;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import com.meituan.mmp.lib.api.BaseApi;
import com.meituan.mmp.lib.config.AppConfig;
import com.meituan.mmp.lib.log.Logger;
import com.meituan.mmp.lib.util.HttpClientManager;
import com.meituan.mmp.lib.util.JsonUtils;
import com.meituan.mmp.main.IApiCallback;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileApi extends BaseApi {
    private String cacheDir;

    public UploadFileApi(Context context, AppConfig appConfig) {
        super(context);
        cacheDir = appConfig.getAppLibDir(context);
    }

    @Override
    public String[] getApiNames() {
        return new String[]{"uploadFile"};
    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links, so a path that only
     * looks inside base is rejected. Appending a separator before the prefix test stops a sibling
     * such as /data/app2 from matching base /data/app. The base itself also counts as inside, and
     * a failure to canonicalize counts as outside.
     */
    private static boolean isInsideDir(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return path.equals(basePath) || path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void invoke(String name, JSONObject arg, final IApiCallback callback) {
        String url = arg.optString("url");
        String filePath = arg.optString("filePath");
        // Form field name under which the file part is sent.
        String fileFiledName = arg.optString("name");
        JSONObject header = arg.optJSONObject("header");
        JSONObject formData = arg.optJSONObject("formData");

        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileFiledName)) {
            callback.onFail();
            return;
        }

        // wdfile:// paths are relative to the app directory, and every path must stay inside it
        if (filePath.startsWith("wdfile://")) {
            String filePathWithoutProtocol = filePath.substring("wdfile://".length());
            filePath = new File(cacheDir, filePathWithoutProtocol).getAbsolutePath();
        } else if (filePath.startsWith("file:")) {
            filePath = filePath.substring("file:".length());
        }
        if (!isInsideDir(new File(cacheDir, ""), new File(filePath))) {
            callback.onFail(null);
            return;
        }
        Map<String, String> formDataMap = JsonUtils.toStringMap(formData);
        Headers headers = Headers.of(JsonUtils.toStringMap(header));

        File file = new File(filePath);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // The file part comes first and carries the file's own name. Its bytes are read from disk
        // when OkHttp writes the request, not here.
        builder.addFormDataPart(fileFiledName, file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
        // formData values are added as plain text parts after the file, in the map's iteration
        // order.
        for (Map.Entry<String, String> entry : formDataMap.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }

        Request request;
        try {
            // url() throws IllegalArgumentException for an unparseable URL; it is caught here to
            // report failure.
            request = new Request.Builder()
                    .headers(headers)
                    .url(url)
                    .post(builder.build())
                    .build();
        } catch (IllegalArgumentException e) {
            callback.onFail(null);
            return;
        }

        HttpClientManager.getInstance().getUploadFileClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFail(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject result = new JSONObject();
                    int statusCode = response.code();
                    result.put("statusCode", statusCode);
                    String bodyStr = response.body().string();
                    // The body is returned as raw text without JSON parsing, and any HTTP status
                    // counts as success.
                    result.put("data", bodyStr);
                    callback.onSuccess(result);
                } catch (JSONException e) {
                    Logger.error("InnerApi", "uploadFile assemble result exception!");
                    callback.onFail(null);
                }
            }
        });
    }
}
