package com.meituan.mmp.lib.api.network;

import android.content.Context;
import android.text.TextUtils;

import c.aa;
import c.ab;
import c.ac;
import c.e_2;
import c.f;
import c.q;
import c.s;
import c.t;
import c.v;

import com.meituan.mmp.lib.api.BaseApi;
import com.meituan.mmp.lib.log.Logger;
import com.meituan.mmp.lib.util.HttpClientManager;
import com.meituan.mmp.lib.util.JsonUtils;
import com.meituan.mmp.main.IApiCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RequestApi extends BaseApi {
    public RequestApi(Context context) {
        super(context);
    }

    @Override
    public String[] getApiNames() {
        return new String[]{"request"};
    }

    public static Map<String, String> parseParams(String data) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            if (!TextUtils.isEmpty(data)) {
                map = JsonUtils.toStringMap(new JSONObject(data));
            }
        } catch (JSONException e) {
            // nothing to do.
        }
        return map;
    }

    @Override
    public void invoke(String name, JSONObject arg, final IApiCallback callback) {
        String url = arg.optString("url");
        if (TextUtils.isEmpty(url) || t.e(url) == null) {
            callback.onFail(null);
            return;
        }
        String method = arg.optString("method", "GET");
        if (TextUtils.isEmpty(method)) {
            callback.onFail(null);
            return;
        }
        method = method.toUpperCase();
        JSONObject header = arg.optJSONObject("header");
        String dataStr = arg.optString("data");
        final String dataType = arg.optString("dataType", "json");

        s headers = s.a(JsonUtils.toStringMap(header));
        aa.a_2 requestBuilder = new aa.a_2()
                .a(headers);
        ab body = null;
        if ("GET".equalsIgnoreCase(method)) {
            url = JsonUtils.appendQueryParameters(url, parseParams(dataStr));
        } else {
            String contentType = headers.a("content-type");
            if ("application/x-www-form-urlencoded".equalsIgnoreCase(contentType)) {
                q.a_2 builder = new q.a_2();
                for(Map.Entry<String, String> e: parseParams(dataStr).entrySet()) {
                    builder.a(e.getKey(), e.getValue());
                }
                body = builder.a();
            } else {
                if (TextUtils.isEmpty(contentType)) {
                    contentType = "application/json";
                }
                body = ab.a(v.a(contentType), dataStr);
            }
        }
        requestBuilder.a(url)
                .a(method, body);

        HttpClientManager.getInstance().getRequestClient().a(requestBuilder.a()).a(new f() {
            @Override
            public void onFailure(e_2 call, IOException e) {
                callback.onFail(null);
            }

            public Object parseJson(String json) {
                try {
                    return new JSONTokener(json).nextValue();
                } catch (JSONException e) {
                    //do nothing.
                }
                return json;
            }

            @Override
            public void onResponse(e_2 call, ac response) throws IOException {
                try {
                    JSONObject result = new JSONObject();
                    int statusCode = response.b();
                    result.put("statusCode", statusCode);
                    String bodyStr = response.g().e();
                    if ("json".equalsIgnoreCase(dataType)) {
                        result.put("data", parseJson(bodyStr));
                    } else {
                        result.put("data", bodyStr);
                    }
                    JSONObject respHeaders = new JSONObject();
                    s respH = response.f();
                    int size = respH.a();
                    for (int i=0; i<size; i++) {
                        respHeaders.put(respH.a(i), respH.b(i));
                    }
                    result.put("header", respHeaders);
                    callback.onSuccess(result);
                } catch (JSONException e) {
                    Logger.error("InnerApi", "request assemble result exception!");
                    callback.onFail(null);
                }
            }
        });
    }

}
