/*
 * Sets up the hybrid cashier library at startup by handing CashierConfig an anonymous
 * CashierEnvironment that answers its device, app and user queries. The library calls each getter
 * when it needs that value. The user token is therefore fetched from the account service at call
 * time, while every other answer is a literal or null. The application field comes from InitTask
 * and must be set before init runs.
 */
package com.dianping.lite.init;

import android.content.Context;
import android.location.Location;

import com.dianping.lite.LiteApplication;
import com.meituan.android.hybridcashier.a.CashierConfig;
import com.meituan.android.hybridcashier.config.CashierEnvironment;

public class CashierInitTask extends InitTask {
    public CashierInitTask(LiteApplication application) {
        super(application);
    }

    /**
     * Both the setup call and getContext use the application context, so the environment does not
     * depend on any activity's lifetime.
     */
    @Override
    public void init() {
        // Most values are fixed constants or null, and only the user token is read live.
        CashierConfig.getInstance().setup(application.getApplicationContext(),
                new CashierEnvironment() {

                    @Override
                    public Context getContext() {
                        return application.getApplicationContext();
                    }

                    @Override
                    public String getDeviceBrand() {
                        // The brand, OS and OS version are constants here and are not read from
                        // android.os.Build, so they do not reflect the device the app runs on.
                        return "vivo";
                    }

                    @Override
                    public String getOs() {
                        return "android";  //操作系统：如ios、android 其他
                    }

                    @Override
                    public String getOsVersion() {
                        return "6.0.0"; //操作系统版本号 如6.0
                    }

                    @Override
                    public Location getLocation() {
                        return null;
                    }

                    @Override
                    public String getDeviceType() {
                        return "1"; //设备类型
                    }

                    @Override
                    public String getUuid() {
                        return null;
                    }

                    @Override
                    public String getFingerprint() {
                        return null;
                    }

                    @Override
                    public String getCityId() {
                        return null;
                    }

                    @Override
                    public String getAppName() {
                        return "dianping_lite";
                    }

                    @Override
                    public String getAppVersion() {
                        return "1.0.0"; //App版本号:如4.9.0
                    }

                    @Override
                    public int getAppVersionCode() {
                        // Version code 0 is reported here, whereas the MMP and update setups in
                        // this package compute it through AppEnvironment.getVersionCode.
                        return 0;
                    }

                    @Override
                    public String getUserId() {
                        return null;
                    }

                    @Override
                    public String getUserToken() {
                        // This runs on every call through the shared LiteApplication instance, so
                        // a login or logout after setup shows up in the next token the library
                        // asks for.
                        return LiteApplication.instance().accountService().getToken();
                    }

                    @Override
                    public String getCampaign() {
                        return null;
                    }
                });

    }
}
