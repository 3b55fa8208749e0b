/*
 * Launcher activity that sets up statistics, credit, clipboard and screenshot monitoring, storage
 * and update checks, then opens the mini-app through HeraActivity and finishes itself.
 * launchMiniApp compares the stored app version with the current version code. On a mismatch it
 * wipes local caches, databases, preferences and files and launches from the bundled asset.
 * Otherwise it tries an activated cached bundle and falls back to the asset. Either way it records
 * the current version and asks AppUpdater to check for an update.
 */
package com.dianping.lite;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.dianping.lite.api.ApiRegistry;
import com.dianping.lite.init.AppEnvironment;
import com.dianping.lite.monitor.ClipboardMonitor;
import com.dianping.lite.monitor.ScreenshotMonitor;
import com.dianping.lite.update.AppUpdater;
import com.dianping.lite.update.AppUpdateManager;
import com.dianping.lite.utils.CreditUtils;
import com.dianping.lite.utils.UpdateChecker;
import com.dianping.storage.AppEnv;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.mmp.lib.HeraActivity;
import com.meituan.mmp.main.MMPEnvHelper;

import java.io.File;

public class MainActivity extends BaseActivity {

    private Button launchButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        String pageInfoKey = AppUtil.generatePageInfoKey(this);
        Statistics.resetPageName(pageInfoKey, "c_dianping_nova_startapp");
        Statistics.setDefaultChannelName(pageInfoKey, "dianping_nova");
        launchButton = (Button) findViewById(R.id.button_1);
        // Only the button starts the update manager; nothing else on this screen does.
        launchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUpdateManager.getInstance().init(MainActivity.this);
            }
        });
        CreditUtils.getInstance().requestCredit(CreditUtils.openAction);
        ClipboardMonitor.getInstance(getApplicationContext()).startListening();

        // Called only to create the monitor instance; LiteApplication stops it once no
        // HeraActivity is alive.
        ScreenshotMonitor.getInstance(getApplicationContext());

        // AppEnv must be set up before launchMiniApp, which reads and writes the stored version
        // through it.
        AppEnv.init(getApplicationContext());

        initAnalytics();
        launchMiniApp();
    }

    private void launchMiniApp() {
        registerCustomEvents();
        // The current version code is turned into a string and compared with the stored one; any
        // difference takes the wipe path.
        if (!("" + AppEnvironment.getVersionCode(getApplicationContext())).equals(AppEnv.getInstance().get("appVersion", "version", 31539600000L))) {
            // The wipe runs before the new version is written, and the mini-app is then launched
            // from the bundled asset.
            clearCacheDir(getApplicationContext());
            clearExternalCache(getApplicationContext());
            clearDatabases(getApplicationContext());
            clearSharedPrefs(getApplicationContext());
            clearFilesDir(getApplicationContext());
            // Drops AppUpdater's record of the current version so the update check starts from the
            // fresh bundle.
            AppUpdater.currentVersion = null;
            HeraActivity.launch(getApplicationContext(), "123", "YOUR_MINI_APP_ID", "file:///android_asset/dianping120.zip", "示例", String.valueOf(R.drawable.mini_launch_icon), false, null);
            AppUpdater.checkForUpdate(getApplicationContext(), "YOUR_MINI_APP_ID");
            AppEnv.getInstance().put("appVersion", "version", "" + AppEnvironment.getVersionCode(getApplicationContext()), 31539600000L);
            finish();
        } else {
            AppEnv.getInstance().put("appVersion", "version", "" + AppEnvironment.getVersionCode(getApplicationContext()), 31539600000L);
            String url = null;
            try {
                // A failed activation is ignored; url stays null and the asset path below is used.
                url = AppUpdater.activateBundle(getApplicationContext(), "YOUR_MINI_APP_ID");
            } catch (Exception e) {}
            if (!TextUtils.isEmpty(url)) {
                Log.d(TAG, "use cache: " + url);
            } else {
                Log.d(TAG, "use assets");
                url = "file:///android_asset/dianping120.zip";
            }

            HeraActivity.launch(getApplicationContext(), "123", "YOUR_MINI_APP_ID", url, "示例", String.valueOf(R.drawable.mini_launch_icon), false, null);
            if (!TextUtils.isEmpty(url)) {
                AppUpdater.checkForUpdate(getApplicationContext(), "YOUR_MINI_APP_ID");
            }
            finish();
        }
    }

    private void registerCustomEvents() {
        new ApiRegistry().startAll();

        // Registers both events directly, which replaces any dispatcher that BaseActivity's lazy
        // getters had already cached.
        redDotListener = MMPEnvHelper.registerCustomEvent("onRedDotListener");
        debugListener = MMPEnvHelper.registerCustomEvent("onDebugChange");
    }

    private void initAnalytics() {
        UpdateChecker.getInstance().init(this.getApplicationContext(), getMapiService());
        UpdateChecker.getInstance().refresh();
    }

    private static final String TAG = "MainActivity";

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Does nothing for a null, missing or non-directory path; otherwise tries to delete each
     * direct entry and ignores the result of each delete.
     */
    private static void deleteFilesIn(File dirPath) {
        if (dirPath == null) return;
        if (!dirPath.exists() || !dirPath.isDirectory()) return;
        File files[] = dirPath.listFiles();
        for (File file : files) {
            file.delete();
        }
    }

    public static void clearCacheDir(Context context) {
        deleteFilesIn(context.getCacheDir());
    }

    public static void clearDatabases(Context context) {
        // The path is built from the app's data directory, taken from the Context.
        deleteFilesIn(new File(context.getApplicationInfo().dataDir, "databases"));
    }

    public static void clearSharedPrefs(Context context) {
        // Includes the package-named file that BaseActivity and LiteApplication read through
        // getSharedPreferences.
        deleteFilesIn(new File(context.getApplicationInfo().dataDir, "shared_prefs"));
    }

    public static void clearFilesDir(Context context) {
        deleteFilesIn(context.getFilesDir());
    }

    public static void clearExternalCache(Context context) {
        // External cache is touched only while external storage is mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteFilesIn(context.getExternalCacheDir());
        }
    }
}
