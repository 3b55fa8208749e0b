/*
 * Stand-in for the remote config SDK (an outside service that cannot be had here): a config is
 * read from the app's own assets, horn/<type>.json, when the app ships one, and reported as
 * absent otherwise. As the SDK does, it answers after register returns, on the main thread.
 */
package com.meituan.android.common.horn;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class Horn {
    private static Context context;
    private static boolean debug;

    public static void debug(Context appContext, boolean enabled) {
        context = appContext.getApplicationContext();
        debug = enabled;
    }

    public static void register(String type, HornCallback callback, Map<String, Object> args) {
        String config = null;
        if (context != null) {
            try (InputStream in = context.getAssets().open("horn/" + type + ".json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
                config = out.toString("UTF-8");
            } catch (IOException e) {
                config = null;
            }
        }
        final String answer = config;
        new Handler(Looper.getMainLooper()).post(() -> callback.onChanged(answer != null, answer == null ? "" : answer));
    }
}
