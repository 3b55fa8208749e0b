package com.dianping.titans.service;

import android.webkit.MimeTypeMap;

import com.dianping.util.HexUtils;
import com.google.gson.JsonParseException;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/** The offline service's JSON (its exposed fields only), digests and small stream and type helpers. */
final class JsonUtils {
    private JsonUtils() {
    }

    static String toJson(Object value) {
        return GsonProvider.getGson().toJson(value);
    }

    /** Null for empty or malformed text. */
    static <T> T fromJson(String json, Class<T> type) {
        return fromJsonOfType(json, type);
    }

    static <T> T fromJsonOfType(String json, Type type) {
        try {
            return GsonProvider.getGson().fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** The MD5 of the text, in lower-case hex: a name safe for files. */
    static String digest(String text) {
        try {
            return HexUtils.toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The type of the address's file extension, or a byte stream's when it has none known. */
    static String getMimeType(String url) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        return type == null ? "application/octet-stream" : type;
    }

    /** The headers of a resource that came with none of its own: its content type. */
    static Map<String, String> getHeaders(String url) {
        Map<String, String> headers = new HashMap<>();
        headers.put("content-type", getMimeType(url));
        return headers;
    }
}
