/*
 * Implements the request call. It checks the url and method, turns the caller's header object and
 * data string into an OkHttp request, and sends it asynchronously on the shared request client.
 * For GET, the data is decoded as JSON and appended as query parameters. For other methods it
 * becomes either a form body or a raw body labeled with the caller's content-type. The response
 * comes back as a JSON object with statusCode, data and header, where data is parsed as JSON
 * unless dataType says otherwise.
 */
package com.meituan.mmp.lib.api.network;

import android.content.Context;
import android.text.TextUtils;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;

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

    /**
     * Decodes a JSON object string into a string map for use as query or form parameters. Empty or
     * non-JSON input yields an empty map rather than an error, so a bad data string just sends no
     * parameters.
     */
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
        // HttpUrl.parse returns null for anything that is not an http or https URL, so such input
        // fails here before the builder could throw.
        if (TextUtils.isEmpty(url) || HttpUrl.parse(url) == null) {
            callback.onFail(null);
            return;
        }
        // GET is the default only when the key is absent; an explicit empty string is rejected
        // below. Upper-casing lets lowercase input such as post reach OkHttp as POST.
        String method = arg.optString("method", "GET");
        if (TextUtils.isEmpty(method)) {
            callback.onFail(null);
            return;
        }
        method = method.toUpperCase();
        JSONObject header = arg.optJSONObject("header");
        String dataStr = arg.optString("data");
        // Defaults to json, which sends the response body through parseJson.
        final String dataType = arg.optString("dataType", "json");

        Headers headers = Headers.of(JsonUtils.toStringMap(header));
        Request.Builder requestBuilder = new Request.Builder()
                .headers(headers);
        RequestBody body = null;
        if ("GET".equalsIgnoreCase(method)) {
            url = JsonUtils.appendQueryParameters(url, parseParams(dataStr));
        } else {
            // Headers.get matches names case-insensitively, so Content-Type and content-type both
            // count.
            String contentType = headers.get("content-type");
            // For example, header Content-Type application/x-www-form-urlencoded with data
            // {"a":"b"} produces the form body a=b.
            if ("application/x-www-form-urlencoded".equalsIgnoreCase(contentType)) {
                FormBody.Builder builder = new FormBody.Builder();
                for(Map.Entry<String, String> e: parseParams(dataStr).entrySet()) {
                    builder.add(e.getKey(), e.getValue());
                }
                body = builder.build();
            } else {
                // Without a content-type, the data string is sent as-is and labeled
                // application/json, whether or not it is valid JSON.
                if (TextUtils.isEmpty(contentType)) {
                    contentType = "application/json";
                }
                body = RequestBody.create(MediaType.parse(contentType), dataStr);
            }
        }
        // GET keeps a null body, which OkHttp's method() requires for GET.
        requestBuilder.url(url)
                .method(method, body);

        HttpClientManager.getInstance().getRequestClient().newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFail(null);
            }

            // JSONTokener.nextValue returns the first JSON value in the text: an object, array,
            // number, boolean, string or null. If it throws, for example on an empty body, the raw
            // string is returned instead.
            public Object parseJson(String json) {
                try {
                    return new JSONTokener(json).nextValue();
                } catch (JSONException e) {
                    //do nothing.
                }
                return json;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject result = new JSONObject();
                    int statusCode = response.code();
                    result.put("statusCode", statusCode);
                    // string() reads the whole body into memory. Its IOException is caught below
                    // and reported as a failure.
                    String bodyStr = response.body().string();
                    if ("json".equalsIgnoreCase(dataType)) {
                        result.put("data", parseJson(bodyStr));
                    } else {
                        result.put("data", bodyStr);
                    }
                    JSONObject respHeaders = new JSONObject();
                    Headers respH = response.headers();
                    int size = respH.size();
                    // Header names can repeat, and put overwrites, so only the last value for each
                    // name reaches the result.
                    for (int i=0; i<size; i++) {
                        respHeaders.put(respH.name(i), respH.value(i));
                    }
                    result.put("header", respHeaders);
                    callback.onSuccess(result);
                } catch (JSONException e) {
                    Logger.error("InnerApi", "request assemble result exception!");
                    callback.onFail(null);
                } catch (IOException e) {
                    callback.onFail(null);
                }
            }
        });
    }

}
