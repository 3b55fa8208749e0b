package com.dianping.lite.init;

import com.dianping.codelog.CodeLog;
import com.dianping.codelog.listener.WriteAndUploadListener;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.lite.LiteApplication;
import com.dianping.lite.account.nativelogin.login.LoginConfig;
import com.dianping.lite.web.WebSchemeConfig;
import com.dianping.switches.SwitchManager;
import com.sankuai.meituan.android.knb.KnbConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the application's start-up tasks: starts the code log, loads the switches, runs init and then start of each
 * task bound to this process, and sets up the web container's and the login configuration.
 */
public class AppInitManager {
    private final LiteApplication application;

    public AppInitManager(LiteApplication application) {
        this.application = application;
    }

    public void init() {
        CodeLog.init(application, new WriteAndUploadListener());
        SwitchManager.getInstance().load(application);
        ProcessChecker checker = new ProcessChecker(application);
        List<ProcessChecker.ProcessTaskHolder<ProcessTask>> holders = new ArrayList<>();
        holders.add(checker.newHolder("main", new StatisticsInitTask(application)));
        holders.add(checker.newHolder("main", new NetworkInitTask(application)));
        holders.add(checker.newHolder("main", new MmpInitTask(application)));
        holders.add(checker.newHolder("main", new PushInitTask(application)));
        holders.add(checker.newHolder("main", new PushLifecycleInitTask(application)));
        holders.add(checker.newHolder("main", new UpdateInitTask(application)));
        holders.add(checker.newHolder("main", new CashierInitTask(application)));
        for (ProcessChecker.ProcessTaskHolder<ProcessTask> holder : holders) {
            if (holder.enabled) {
                holder.task.init();
            }
        }
        for (ProcessChecker.ProcessTaskHolder<ProcessTask> holder : holders) {
            if (holder.enabled) {
                holder.task.start();
            }
        }
        KnbConfig.setProvider(new WebSchemeConfig());
        LoginConfig.init(application, new com.dianping.lite.account.nativelogin.login.AppEnvironment() {
            @Override
            public String getCityId() {
                return String.valueOf(application.city().id);
            }

            @Override
            public MApiService getMapiService() {
                return application.mapiService();
            }

            @Override
            public String getSignature(String cxType) {
                return com.dianping.lite.utils.DeviceFingerprint.getFingerprint(cxType);
            }

            @Override
            public String getLatitude() {
                return String.valueOf(application.location().getLat());
            }

            @Override
            public String getLongitude() {
                return String.valueOf(application.location().getLng());
            }
        });
    }
}
