/*
 * Keeps one process-wide settings object backed by the private "app_update" preferences, and
 * checks local files against an expected SHA-1 through Sha1Verifier. verifyInstalledFile reads the
 * stored install location, which is saved as a URI string, turns it into a plain path and passes
 * it to verifyFile.
 */
package com.dianping.update.b;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.dianping.codelog.CodeLog;
import com.dianping.update.a.CdnHosts;
import com.dianping.update.d.Sha1Verifier;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UpdateSettings implements CdnHosts {

    /**
     * Public and mutable static map from the numeric type codes 0 to 2 to their key strings.
     */
    public static Map<Integer, String> typeNames = new HashMap<Integer, String>();

    static {
        typeNames.put(0, "update_type_user");
        typeNames.put(1, "update_type_silence");
        typeNames.put(2, "download_type_silence");
    }

    private static UpdateSettings instance;

    private SharedPreferences prefs;

    /**
     * Synchronized so that concurrent first calls create a single instance; later calls ignore the
     * context they pass.
     */
    public static synchronized UpdateSettings getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateSettings(context);
        }
        return instance;
    }

    private UpdateSettings(Context context) {
        prefs = context.getSharedPreferences("app_update", Context.MODE_PRIVATE);
    }

    public boolean verifyInstalledFile(String sha1) {
        return verifyFile(sha1, Uri.parse(prefs.getString("installPath", "")).getPath());
    }

    /**
     * Returns false, with a log line, when the file is missing or its digest differs, and true
     * only when both checks pass.
     */
    public boolean verifyFile(String sha1, String path) {
        boolean rt = false;
        File file = new File(path);
        if (!file.exists()) {
            CodeLog.info(UpdateSettings.class, "Local File not exists");
        } else if (!Sha1Verifier.verifySha1(file, sha1)) {
            CodeLog.info(UpdateSettings.class, "Local File SHA check not pass");
        } else {
            rt = true;
        }
        return rt;
    }

    public boolean isAutoWifi() {
        return prefs.getBoolean("autowifi", false);
    }
}
