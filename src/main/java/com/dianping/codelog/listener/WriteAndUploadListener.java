package com.dianping.codelog.listener;

import com.dianping.codelog.config.AndroidLogWriter;
import com.dianping.codelog.config.JsonLogUploader;
import com.dianping.codelog.filter.InternalPackageChecker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's log sink: each line goes to Logcat (in debuggable builds), and the lines of the app's
 * own packages are uploaded as JSON through the network log.
 */
public class WriteAndUploadListener implements CodeLogListener {

    @Override
    public void onInfo(String level, String className, String message) {
        AndroidLogWriter.info(className, message);
        upload(level, className, message);
    }

    @Override
    public void onError(String level, String className, String message) {
        AndroidLogWriter.error(className, message);
        upload(level, className, message);
    }

    private static void upload(String level, String className, String message) {
        if (!InternalPackageChecker.isInternalPackage(className)) {
            return;
        }
        try {
            JsonLogUploader.uploadJsonLog(new JSONObject().put("log", message).put("level", level)
                    .put("time", String.valueOf(System.currentTimeMillis())).put("category", className));
        } catch (JSONException ignore) {
        }
    }
}
