/*
 * Keeps one process-wide ApiRegistry, built on the first start command, with strict mode taken
 * from the intent's "debug" extra. Callers read it through getInstance. The service cannot be
 * bound.
 */
package com.meituan.mmp.lib;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.meituan.mmp.lib.config.ApiRegistry;
import com.meituan.mmp.lib.log.Logger;

public class HeraService extends Service {
    private static ApiRegistry instance;

    public static ApiRegistry getInstance() {
        if (instance != null) {
            return instance;
        }
        // The default registry is not stored, so each call made before a start command gets a
        // separate new registry.
        ApiRegistry build = new ApiRegistry.Builder().build();
        return build;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log("HeraProcessService", "HeraProcessService onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first start with a non-null intent builds the registry, and later "debug"
        // values are ignored.
        if (instance == null && intent != null) {
            boolean isDebug = intent.getBooleanExtra("debug", false);
            instance = new ApiRegistry.Builder()
                    .setStrict(isDebug)
                    .build();
        }
        // If the system kills the process, the service is not restarted.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
