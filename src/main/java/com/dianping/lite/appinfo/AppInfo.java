/*
 * Supplies the crash reporter, through the CrashInfoProvider callbacks, with a debug flag, a JSON
 * bundle of device, network and process details, the collected log lines and a product id. The
 * constructor keeps the application context, which getVersionCode uses to read this package's
 * version code. getExtraInfo reads every other value from the environment, the id manager and the
 * process helpers at the moment it is called, so each report reflects the state at that time.
 */
package com.dianping.lite.appinfo;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.dianping.crashreport.provider.CrashInfoProvider;
import com.dianping.dataservice.network.NetworkInfoProvider;
import com.dianping.lite.LiteApplication;
import com.dianping.lite.init.AppEnvironment;
import com.dianping.lite.service.DpIdManager;
import com.dianping.util.LogLines;
import com.dianping.util.ProcessUtils;

import org.json.JSONObject;

public class AppInfo implements CrashInfoProvider {
    private static boolean initialized;
    private static String dpid = "";
    private Context context;

    /**
     * Keeps the application-level context; the package lookup in getVersionCode goes through it.
     */
    public AppInfo(Application application) {
        this.context = application.getApplicationContext();
    }

    @Override
    public boolean isDebugMode() {
        return AppEnvironment.isDebug();
    }

    /**
     * Looks up this app's own package. Any failure is printed and turned into 0, so a caller
     * cannot tell a failed lookup from a real version code of 0.
     */
    public int getVersionCode() {
        try {
            PackageInfo pInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            return pInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    public JSONObject getExtraInfo() {
        // Each key is filled inside its own try block. If reading one value fails, the error is
        // printed and that key is left out, while the keys after it are still added.
        JSONObject object = new JSONObject();

        try {
            // Only debug builds report a version: a version code of 42 becomes "42test". Release
            // builds put an empty string.
            object.put("appVersion", isDebugMode() ? (getVersionCode() + "test") : "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            object.put("efte-versio", AppEnvironment.getEfteVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            object.put("user-agent", AppEnvironment.getUserAgent());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            object.put("deviceid", AppEnvironment.getDeviceId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            object.put("dpid", getDpid());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            NetworkInfoProvider networkInfoProvider = new NetworkInfoProvider(LiteApplication.instance());
            object.put("network", networkInfoProvider.getNetworkType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            object.put("processName", ProcessUtils.getProcessName(LiteApplication.instance()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Writes "main" when the helper reports the main process and "sub" otherwise, so
            // reports from the app's other processes can be told apart.
            object.put("processor", ProcessUtils.isMainProcess(LiteApplication.instance()) ? "main" : "sub");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object;
    }

    @Override
    public String getLogText() {
        // Each log line is followed by a newline, so the lines "a" and "b" give "a\nb\n". An empty
        // list gives "".
        String log = "";
        for (String log_line : LogLines.lines) {
            log += log_line + "\n";
        }
        return log;
    }

    public String getDpid() {
        // Delegates to the id manager's getCachedDpid; getExtraInfo uses this value for its dpid
        // key.
        return DpIdManager.getInstance().getCachedDpid();
    }

    @Override
    public String getProductId() {
        return "YOUR_CRASH_APP_ID";
    }
}
