package com.meituan.mmp.lib.api.network;

import android.content.Context;
import android.text.TextUtils;

import c.aa;
import c.ac;
import c.e_2;
import c.f;
import c.s;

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
    private static final String WDFILE_PREFIX = "wdfile://";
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
        s headers = s.a(JsonUtils.toStringMap(header));
        aa request = new aa.a_2()
                .a(headers)
                .a(url)
                .a();
        HttpClientManager.getInstance().getDownloadFileClient().a(request).a(new f() {
            @Override
            public void onFailure(e_2 call, IOException e) {
                callback.onFail(null);
            }

            @Override
            public void onResponse(e_2 call, ac response) {
                String fileName = FileUtils.getFileSuffix(response.a().a().h());
                File file = new File(cacheDir, "tmp_" + System.currentTimeMillis() + fileName);
                boolean createSuccess = IOUtils.writeToFile(response.g().c(), file);
                if (!createSuccess) {
                    file = null;
                }
                int statusCode = response.b();
                String tempFilePath = null;
                if (file != null) {
                    tempFilePath = WDFILE_PREFIX + file.getName();
                }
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
                callback.onFail(null);
            }
        });
    }
}
