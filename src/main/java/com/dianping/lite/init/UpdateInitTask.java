/*
 * Registers the app updater at startup with the version code computed by AppEnvironment and a null
 * third argument.
 */
package com.dianping.lite.init;

import com.dianping.lite.LiteApplication;
import com.dianping.update.a.DefaultUpdater;
import com.dianping.update.a.UpdateManager;

public class UpdateInitTask extends InitTask {
    public UpdateInitTask(LiteApplication application) {
        super(application);
    }

    @Override
    public void init() {
        UpdateManager.init(application, new DefaultUpdater(application, AppEnvironment.getVersionCode(application.getApplicationContext()), null));
    }
}
