package com.meituan.mmp.main;

import android.content.Context;
import android.content.SharedPreferences;

import com.meituan.mmp.lib.page.view.NavigationBarFactory;
import com.meituan.mmp.lib.web.HeraWebView;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's hold on the runtime: its environment, the APIs and custom events it adds, the user
 * agent suffix, the navigation bar factory and the service engine.
 */
public class MMPEnvHelper {
    private static IEnvInfo envInfo;
    private static final Map<String, CustomApi> customApis = new HashMap<>();
    private static String userAgentSuffix = "";
    private static NavigationBarFactory navigationBarFactory;
    private static Class<?> serviceEngineClazz = HeraWebView.class;

    public static void init(IEnvInfo info) {
        envInfo = info;
    }

    public static IEnvInfo getEnvInfo() {
        return envInfo;
    }

    /**
     * An API the pages may call. The second argument is unused.
     */
    public static void registerCustomApi(String name, Object options, CustomApi api) {
        customApis.put(name, api);
    }

    /**
     * An API that replaces the runtime's own of that name.
     */
    public static void registerMMPApi(String name, Object options, CustomApi api) {
        customApis.put(name, api);
    }

    /**
     * An API only the host's own pages use.
     */
    public static void registerPrivateApi(String name, Object options, CustomApi api) {
        customApis.put(name, api);
    }

    public static CustomApi getCustomApi(String name) {
        return customApis.get(name);
    }

    /**
     * Native events of this name go to every page.
     */
    public static ICustomEventDispatch registerCustomEvent(String name) {
        EventDispatcher dispatcher = new EventDispatcher(name);
        EventRegistry.dispatchers.put(name, dispatcher);
        return dispatcher;
    }

    public static void setCustomUserAgentSuffix(String name, String version) {
        userAgentSuffix = " " + name + "/" + version;
    }

    public static String getCustomUserAgent(String base) {
        return base + userAgentSuffix;
    }

    public static void setNavigationBarFactory(NavigationBarFactory factory) {
        navigationBarFactory = factory;
    }

    public static NavigationBarFactory getNavigationBarFactory() {
        return navigationBarFactory;
    }

    public static void setCustomServiceEngineClazz(Class<?> clazz) {
        serviceEngineClazz = clazz;
    }

    /**
     * The class of the engine that runs a package's service script: a web view by default.
     */
    public static Class<?> getWebViewServiceEngineClazz() {
        return HeraWebView.class;
    }

    public static Class<?> getServiceEngineClazz() {
        return serviceEngineClazz;
    }

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
