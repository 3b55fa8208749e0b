/*
 * Prepares the MMP mini-program runtime through static MMPEnvHelper calls made in init. It
 * registers an environment describing the app and maps two location API names to one shared
 * LocationApi handler. It also sets a user-agent suffix from the app version name, picks a
 * navigation bar per page, and exposes a private "lxlog" API that forwards parameters to
 * Statistics. Because everything is set in one init pass, these settings apply only to what the
 * runtime creates afterwards.
 */
package com.dianping.lite.init;

import android.content.Context;

import com.dianping.lite.AppVersion;
import com.dianping.lite.LiteApplication;
import com.dianping.lite.city.LocationApi;
import com.dianping.lite.city.location.LocationProvider;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.mmp.lib.map.LocationLoader;
import com.meituan.mmp.lib.page.view.CustomNavigationBar;
import com.meituan.mmp.lib.page.view.FirstPageNoBackNavigationBar;
import com.meituan.mmp.lib.page.view.MTNavigationBar;
import com.meituan.mmp.lib.page.view.NavigationBarFactory;
import com.meituan.mmp.main.CustomApi;
import com.meituan.mmp.main.IApiCallback;
import com.meituan.mmp.main.IEnvInfo;
import com.meituan.mmp.main.MMPEnvHelper;

import org.json.JSONObject;

public class MmpInitTask extends InitTask {
    public MmpInitTask(LiteApplication application) {
        super(application);
    }

    @Override
    public void init() {
        MMPEnvHelper.init(new IEnvInfo() {
            @Override
            public Context getApplicationContext() {
                return application.getApplicationContext();
            }

            @Override
            public String getAppName() {
                return "dianping_lite";
            }

            @Override
            public String getChannel() {
                return null;
            }

            @Override
            public String getUUID() {
                return null;
            }

            @Override
            public String getUserID() {
                return null;
            }

            @Override
            public int getAppVersionCode() {
                // Computed by AppEnvironment from the application context instead of being a fixed
                // literal.
                return AppEnvironment.getVersionCode(application.getApplicationContext());
            }

            @Override
            public LocationLoader newLocationLoader() {
                // A new LocationProvider is returned on each call, so separate loaders share no
                // state through this method.
                return new LocationProvider();
            }

            @Override
            public boolean isSupportAppPath(final String path) {
                // Every path is accepted whatever its value, since the parameter is never
                // examined.
                return true;
            }

            @Override
            public String getWebViewUserAgent() {
                return null;
            }
        });

        // One LocationApi instance serves both API names, so any state it keeps is shared between
        // openLocation and chooseLocation.
        LocationApi locationApi = new LocationApi();
        MMPEnvHelper.registerMMPApi("openLocation", null, locationApi);
        MMPEnvHelper.registerMMPApi("chooseLocation", null, locationApi);

        MMPEnvHelper.setCustomUserAgentSuffix("dplite", AppVersion.versionName);

        MMPEnvHelper.setNavigationBarFactory(new NavigationBarFactory() {
            @Override
            public CustomNavigationBar onCreateCustomNavigationBar(Context context, boolean inMultiWindow) {
                // The Hera activity count picks the bar. With exactly one open, the page is the
                // first and gets a bar with no back button. With two or more, or with zero, an
                // MTNavigationBar is used.
                if (LiteApplication.instance().getHeraActivityCount() == 1) {
                    return new FirstPageNoBackNavigationBar(context,inMultiWindow);
                }else{
                    return new MTNavigationBar(context);
                }
            }
        });

        MMPEnvHelper.registerPrivateApi("lxlog", null, new CustomApi() {
            @Override
            public void invoke(String apiName, JSONObject param, IApiCallback callback) {
                // Any Throwable from converting the parameters, or from onSuccess itself, ends in
                // onFail(null) and is not passed on to the runtime.
                try {
                    callback.onSuccess(Statistics.mmpToNative(param));
                } catch (Throwable e) {
                    callback.onFail(null);
                }
            }
        });
    }
}
