/*
 * Entry point for Luban module configuration: a lazily created singleton that reads module JSON
 * through LubanDataManager and passes changes on to per-module listeners. A static init must run
 * first with an Application, a union-id callback and a URL factory, because the constructor throws
 * while context is unset; obtain can do that init from NvLinker once NvLinker is ready. Reads and
 * updates check the "luban" switch, which defaults to on; when it is off, get returns an empty
 * JsonObject and update does nothing. The typed getObj helpers delegate to LubanObjectLoader,
 * which calls back into instance().get.
 */
package com.dianping.luban;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dianping.luban.env.LubanEnv;
import com.dianping.switches.SwitchManager;
import com.google.gson.JsonObject;

import dianping.com.nvlinker.NvLinker;
import dianping.com.nvlinker.api.ConfigChangeListener;
import dianping.com.nvlinker.api.ConfigReader;
import dianping.com.nvtls.TlsLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * luban service
 */
public class LubanService implements ConfigReader {

    public interface UnionIdCallback {
        String getUnionId();
    }

    public interface UrlFactory {
        URL toUrl(String api) throws MalformedURLException;
    }

    /**
     * volatile so the double-checked creation in instance publishes a fully built object to other
     * threads.
     */
    private static volatile LubanService instance;
    /**
     * Guards init: only the first successful call takes effect, and later calls return at once
     * even with different arguments.
     */
    private static boolean inited = false;
    static int appId;
    static Application context;
    static UnionIdCallback unionidCallback;
    static UrlFactory urlFactory;
    private LubanDataManager dataManager;
    private LubanChangeListener listener;
    /**
     * Maps a module name to its listeners; each list is a CopyOnWriteArrayList, so onChange can
     * iterate while other threads register or unregister.
     */
    private final Map<String, List<ConfigChangeListener>> changeListeners = new ConcurrentHashMap<String, List<ConfigChangeListener>>();
    static String appVersion;
    static Handler statHandler;

    /**
     * LubanEnv.update runs before the data manager is built, and the listener wired here forwards
     * each module change to the listeners registered for that module.
     */
    private LubanService() {
        if (context == null)
            throw new RuntimeException("please init luban first!");

        LubanEnv.update();
        dataManager = new LubanDataManager(context);
        listener = new LubanChangeListener() {
            @Override
            public void onChange(String module, JsonObject jsonObject) {
                // A module with no registered list is skipped.
                List<ConfigChangeListener> list = changeListeners.get(module);
                if (list != null) {
                    for (ConfigChangeListener l : list) {
                        l.onChange(module, jsonObject);
                    }
                }
            }
        };
        dataManager.setChangeListener(listener);
    }

    public static LubanService instance() {
        if (instance == null) {
            synchronized (LubanService.class) {
                if (instance == null) {
                    instance = new LubanService();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when not initialized and NvLinker is not ready; otherwise it initializes from
     * NvLinker, installs a cityIdProvider and returns the singleton.
     */
    private static LubanService obtain() {
        if (!inited) {
            if (!NvLinker.isInited()) {
                return null;
            }

            init(NvLinker.getContext(), NvLinker.getAppId(), new UnionIdCallback() {
                @Override
                public String getUnionId() {
                    return NvLinker.getUnionId();
                }
            }, new UrlFactory() {
                @Override
                public URL toUrl(String api) throws MalformedURLException {
                    return NvLinker.toUrl(api);
                }
            });
            LubanObjectLoader.cityIdProvider = new LubanObjectLoader.CityIdProvider() {
                @Override
                public String getCityId() {
                    return NvLinker.getCityId();
                }
            };
        }
        return instance();
    }

    /**
     * defaultUrlFactory
     *
     * @param context        context
     * @param appId          appId
     * @param unionidCallback unionidCallback
     */
    public static void init(Context context, int appId, UnionIdCallback unionidCallback) {
        // Same as the four-argument init with a URL factory that resolves through NvLinker.toUrl.
        init(context, appId, unionidCallback, new UrlFactory() {
            @Override
            public URL toUrl(String api) throws MalformedURLException {
                return NvLinker.toUrl(api);
            }
        });
    }

    /**
     * init
     *
     * @param c               context
     * @param appId           appId
     * @param unionidCallback unionidCallback
     * @param urlFactory      urlFactory
     */
    public static void init(Context c, int appId, UnionIdCallback unionidCallback, UrlFactory urlFactory) {
        // Repeat calls return before any checks, so a later call with bad arguments does not
        // throw.
        if (inited)
            return;
        if (!(c instanceof Application)) {
            throw new RuntimeException("context must be application instance.");
        }
        if (unionidCallback == null || urlFactory == null) {
            throw new RuntimeException("unionidCallback or urlFactory can not be null.");
        }
        inited = true;
        context = (Application) c;
        LubanService.appId = appId;
        LubanService.unionidCallback = unionidCallback;
        LubanService.urlFactory = urlFactory;

        // appVersion falls back to "1.0" when the package lookup throws or versionName is null or
        // empty.
        String versionName = null;
        try {
            versionName = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "1.0";
        }
        appVersion = TextUtils.isEmpty(versionName) ? "1.0" : versionName;
    }

    public static boolean isInited() {
        return inited;
    }

    /**
     * 设置线上线下环境
     *
     * @param betaEnv beta
     */
    public static void setBetaEnv(boolean betaEnv) {
        // Only an actual change of environment triggers LubanEnv.update and a reload; switching to
        // beta also enables TlsLog, and switching back leaves TlsLog as it is. This calls
        // instance(), so init must already have run.
        if (LubanDataManager.betaEnv != betaEnv) {
            LubanDataManager.betaEnv = betaEnv;
            LubanEnv.update();
            if (betaEnv) {
                TlsLog.enabled = true;
            }
            LubanService.instance().dataManager.reload();
        }
    }

    /**
     * 是否为beta环境
     *
     * @return result
     */
    public static boolean isBetaEnv() {
        return LubanDataManager.betaEnv;
    }

    public static void setHandler(Handler headHandler) {
    	// The handler that notifyX posts to; while it is null, notifyX does nothing.
    	statHandler = headHandler;
    }
    /**
     * @param module 模块名ID
     * @param param  参数
     * @return result
     */
    @Override
    public JsonObject get(String module, Map<String, String> param) {
        // The "luban" switch is read with a default of true, so the data manager is used unless
        // the switch is explicitly off.
        if (SwitchManager.getInstance().isEnabled("luban", true))
            return dataManager.get(module, param);
        else
            return new JsonObject();
    }

    static void notifyX() {
        if (statHandler != null) {
            // Posts an empty Message to the handler given to setHandler, to be delivered 2000 ms
            // (two seconds) later.
            statHandler.sendMessageDelayed(Message.obtain(), 2000);
        }
    }

    @Override
    public JsonObject get(String module) {
        Map<String, String> param = null;
        // Only the "appconfig" module gets an implicit cityid parameter, and only once a
        // cityIdProvider is set; other modules are read with a null param.
        if (module != null && module.equals("appconfig") && LubanObjectLoader.cityIdProvider != null) {
            param = new HashMap<String, String>();
            param.put("cityid", LubanObjectLoader.cityIdProvider.getCityId());
        }
        return get(module, param);
    }

    /**
     * 更新数据
     *
     * @param module 模块名ID
     * @param param  参数
     */
    public void update(String module, Map<String, String> param) {
        // Does nothing while the "luban" switch is off.
        if (SwitchManager.getInstance().isEnabled("luban", true))
            dataManager.update(module, param);
    }

    /**
     * 返回所有持有的莫阔内容
     *
     * @return 批量
     */
    public List<LubanModuleInfo> getAll() {
        return dataManager.getAll();
    }

    /**
     * 注册更新监听者
     *
     * @param module 模块名
     * @param c      观察者
     */
    public void registerChangeListener(String module, LubanChangeListener c) {
        if (c == null || module == null) {
            return;
        }
        List<ConfigChangeListener> list;
        // Lookup and creation of the list happen under the map lock, so two threads registering
        // for a new module end up with the same list.
        synchronized (changeListeners) {
            list = changeListeners.get(module);
            if (list == null) {
                list = new CopyOnWriteArrayList<ConfigChangeListener>();
                changeListeners.put(module, list);
            }
        }
        // The same listener, compared by equals, is added only once per module.
        if (!list.contains(c)) {
            list.add(c);
        }
    }

    /**
     * 反注册更新监听者
     *
     * @param module  模块名
     * @param c       观察者
     */
    public void unregisterChangeLinsener(String module, LubanChangeListener c) {
        if (c == null || module == null) {
            return;
        }
        // A module's list is kept even after it becomes empty.
        List<ConfigChangeListener> list = changeListeners.get(module);
        if (list != null) {
            list.remove(c);
        }
    }

    /**
     * Like registerChangeListener, but it takes any ConfigChangeListener and creates the list
     * without locking on the map.
     */
    private void registerLinkerCallback(String module, ConfigChangeListener c) {
        if (c == null || module == null) {
            return;
        }
        List<ConfigChangeListener> list = changeListeners.get(module);
        if (list == null) {
            list = new CopyOnWriteArrayList<ConfigChangeListener>();
            changeListeners.put(module, list);
        }
        if (!list.contains(c)) {
            list.add(c);
        }
    }

    private void unregisterLinkerCallback(String module, ConfigChangeListener c) {
        if (c == null || module == null) {
            return;
        }
        List<ConfigChangeListener> list = changeListeners.get(module);
        if (list != null) {
            list.remove(c);
        }
    }

    /**
     * 获得对象, 这里获取的对象可能为空
     *
     * @param param 参数
     * @param clazz 格式化
     * @param <T> clazz
     * @return result
     */
    public <T> T getObj(Map<String, String> param, Class<T> clazz) {
        // May return null when the module has no data or parsing fails.
        return LubanObjectLoader.getInstance().get(param, clazz);
    }

    /**
     * 获得对象, 无数据时返回默认实例
     *
     * @param param 参数
     * @param clazz 格式化
     * @param <T>   clazz
     * @return result
     */
    public <T> T getObjSupportDefault(Map<String, String> param, Class<T> clazz) {
        return LubanObjectLoader.getInstance().getOrDefault(param, clazz);
    }

    /**
     * 获得对象, 无数据时返回默认实例
     *
     * @param clazz clazz
     * @param <T>   格式化
     * @return result
     */
    public <T> T getObjSupportDefault(Class<T> clazz) {
        // Adds the provider's cityid parameter when one is set and falls back to a new instance of
        // clazz when there is no data.
        return LubanObjectLoader.getInstance().getDefault(clazz);
    }

    public <T> T getObj(Class<T> clazz) {
        // Same call as getObjSupportDefault(Class), so it also yields a default instance rather
        // than null when the module has no data.
        return LubanObjectLoader.getInstance().getDefault(clazz);
    }

    /**
     * 设置后台模式
     */
    public void setBackgroundMode(boolean background) {
        // Passed straight to the data manager; the service itself keeps no background state.
        dataManager.setBackgroundMode(background);
    }


    private <T> String getModule(Class<T> clazz) {
        return "appconfig";
    }
}
