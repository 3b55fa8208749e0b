/*
 * Converts between an encoded form request body and a map of its fields, so callers can read,
 * change and rebuild form parameters. parseFormBody keeps the field order in a LinkedHashMap, and
 * buildFormBody adds the entries back in the map's iteration order.
 */
package com.meituan.android.paybase.net.form;

import android.text.TextUtils;

import com.sankuai.meituan.retrofit2.FormBody;
import com.sankuai.meituan.retrofit2.RequestBody;

import okio.Buffer;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public final class FormBodyUtils {

    private FormBodyUtils() {
    }

    public static Map<String, String> parseFormBody(final RequestBody requestBody) throws IOException {
        final Map<String, String> params = new LinkedHashMap<>();
        final Buffer buffer = new Buffer();
        buffer.clear();
        // A null body yields an empty map rather than an error.
        if (requestBody != null) {
            requestBody.writeTo(buffer.outputStream());
            String bodyStr = buffer.readUtf8();
            if (!TextUtils.isEmpty(bodyStr)) {
                final String[] plains = bodyStr.split("&");
                for (final String plain : plains) {
                    // A piece that is only "=" has neither name nor value and is skipped.
                    if ("=".equals(plain.trim())) {
                        continue;
                    }
                    // String.split drops trailing empty parts, so "a=" and "a" both give one part
                    // and map to a null value, while "a=b=c" keeps only "b". A repeated name keeps
                    // its last value.
                    String[] nameValues = plain.split("=");
                    if (nameValues.length == 1) {
                        params.put(URLDecoder.decode(nameValues[0]), null);
                    } else {
                        params.put(URLDecoder.decode(nameValues[0]), URLDecoder.decode(nameValues[1]));
                    }
                }
            }
        }
        return params;
    }

    public static RequestBody buildFormBody(final Map<String, String> forms) {
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        for (final Map.Entry<String, String> entry : forms.entrySet()) {
            // Null values are sent as empty strings, so a parsed "a=" comes back as "a=" after a
            // round trip.
            formBodyBuilder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }

        return formBodyBuilder.build();
    }
}
