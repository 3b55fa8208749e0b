/*
 * Keeps process-wide idle-shark settings in static fields, written by LubanConfigLoader's setters
 * and read through getters. initWithVersion and doInit run once: they store the application
 * context, monitor app id and app version, may load the remote config, build the tunnel config,
 * create a monitor service whose union id comes from the registered UnionIdProvider, and register
 * local broadcast receivers that flush the monitor and suspend it in background or resume it in
 * foreground. Timeout getters replace values under 1500 with defaults, and getIdleWaitTime and
 * getRequestTimeout return fixed values until init has run and a tunnel config exists.
 */
package dianping.com.idleshark;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dianping.monitor.MonitorService;
import com.dianping.monitor.impl.BaseMonitorService;
import com.dianping.nvtunnelkit.config.NetworkConfig;
import com.dianping.nvtunnelkit.connection.TunnelConfig;
import com.dianping.nvtunnelkit.util.NetworkState;

import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Set gloal config for all requests
 * <p/>
 * idle-shark 相关配置信息
 */
public class SharkConfig {
    private static boolean backgroundEnabled;
    private static boolean debugEnabled;//设置可记录日志
    private static boolean ready;

    /**
     * Read only when a tunnel config is built; a value above 1 enables multi and parallel connect.
     */
    private static int maxConnectionCount = 1;
    private static boolean enableRemoteIdleShark;

    private static Context appContext;
    /**
     * Built in doInit when still null and replaced by resetTunnelConfig on each config apply; it
     * is null before either, which getIdleWaitTime and getRequestTimeout check.
     */
    private static TunnelConfig tunnelConfig;

    //conf start
    private static int httpTimeout2G = 30000;//2G网络下的业务超时
    private static int httpTimeoutOther = 25000;//非2G网络下的业务超时
    private static int cipTimeout2G = 30000;//2G网络下的网络超时
    private static int cipTimeoutOther = 25000;//非2G网络下的网络超时

    private static int monitorAppId;
    private static MonitorService monitor;
    /**
     * Combined with a non-null monitor in isMonitorAvailable; the monitor stays null until doInit.
     */
    private static boolean monitorEnabled = true;//是否打点
    private static UnionIdProvider unionIdProvider;

    private static boolean failoverDataUpload;
    private static boolean failoverHttpUpload;

    private static int maxResponseBodyLength = 5;//返回包限制的大小
    private static List<String> uploadFailoverUrls;//上传回退的URL列表
    private static List<String> refuseUrls;//拒绝走remote-shark的url
    private static List<String> defaultHttpsUrls;//需要指定为https协议的URL列表
    private static List<String> ipv6Whitelist;
    private static int maxBodyLength = 5 * 1024;
    private static boolean useCompression;
    private static int closeTunnelWaitTime;

    /**
     * Set in doInit from the argument, or from the package versionName, or "1.0" if that lookup
     * throws; null before init.
     */
    private static String appVersion;

    /**
     * Both wait times are read only by createTunnelConfig, so a new value takes effect at the next
     * resetTunnelConfig.
     */
    private static long waitTunnelTime = 700;
    private static long waitEncryptTime = 700;

    private static boolean tunnelKitUploadCatOn;
    //conf end

    /**
     * 注意：这是一个有状态的类
     * <p/>
     * 初始化，成功一次后就不再需要了
     */
    private final static AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * 初始化（只调用一次有效）
     */
    public static void initWithListener(Context appContext, int monitorAppId, UnionIdProvider unionListener, boolean useLuban) {
        initWithVersion(appContext, monitorAppId, null, unionListener, useLuban);
    }

    /**
     * The early return saves work; the compareAndSet in doInit is the real guard, so two racing
     * callers may both set the union id provider while only one initializes.
     */
    public static void initWithVersion(Context appContext, int monitorAppId, String version, UnionIdProvider unionListener, boolean useLuban) {
        if (initialized.get()) {
            return;
        }
        setUnionIdProvider(unionListener);
        doInit(appContext, monitorAppId, version, useLuban);
    }

    static void setUnionIdProvider(UnionIdProvider listener) {
        unionIdProvider = listener;
    }

    /**
     * Loading the remote config comes before the tunnel step so the tunnel reflects it; if that
     * load applied a config, resetTunnelConfig already set tunnelConfig and the null check keeps
     * it.
     */
    static void doInit(Context context, int appId, String version, boolean loadLuban) {
        if (initialized.compareAndSet(false, true)) {
            monitorAppId = appId;
            // A static field and the receivers outlive any single screen, so the application
            // context is kept rather than the passed one.
            appContext = context.getApplicationContext();
            NetworkState.init(appContext);
            if (version == null) {
                try {
                    version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                } catch (Exception e) {
                    e.printStackTrace();
                    version = "1.0";
                }
            }
            appVersion = version;
            if (loadLuban) {
                LubanConfigLoader.loadLubanConfig();
            }
            // create tunnel
            if (tunnelConfig == null) {
                tunnelConfig = createTunnelConfig();
            }
            monitor = new BaseMonitorService(context, appId) {
                @Override
                protected String getUnionid() {
                    return SharkConfig.getUnionId();
                }

                @Override
                public String getCommand(String url) {
                    try {
                        URL aUrl = new URL(url);
                        return aUrl.getHost() + aUrl.getPath();
                    } catch (Exception e) {
                        return "";
                    }
                }
            };

            // register mode change receiver
            LocalBroadcastManager.getInstance(appContext).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (SharkConfig.isDebugEnabled()) {
                        Log.d("IdleShark/Config", "idle-shark mode background.");
                    }
                    updateMonitorSuspend(true);
                }
            }, new IntentFilter("nv.global.app.mode.background"));

            // register mode change receiver
            LocalBroadcastManager.getInstance(appContext).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (SharkConfig.isDebugEnabled()) {
                        Log.d("IdleShark/Config", "idle-shark mode foreground.");
                    }
                    updateMonitorSuspend(false);
                }
            }, new IntentFilter("nv.global.app.mode.foreground"));
        }
    }

    /**
     * Reads current cip timeouts (already defaulted if under 1500), wait times and connection
     * count: maxConnectionCount 3 sets multiConnection and parallelConnect true, 1 leaves both
     * false.
     */
    public static TunnelConfig createTunnelConfig() {
        NetworkConfig networkConfig = new NetworkConfig.Builder()
                .timeout2G(getCipTimeout2G()).timeoutOther(getCipTimeoutOther()).build();
        return new TunnelConfig()
                .name("idle_shark").networkConfig(networkConfig).waitEncryptTime(waitEncryptTime)
                .waitTunnelTime(waitTunnelTime).maxConnectionCount(maxConnectionCount)
                .multiConnection(maxConnectionCount > 1)
                .parallelConnect(maxConnectionCount > 1);
    }

    public static TunnelConfig getTunnelConfig() {
        return tunnelConfig;
    }

    public static void resetTunnelConfig() {
        tunnelConfig = createTunnelConfig();
    }

    /**
     * 设置是否启用idle-shark
     *
     * @param enable true表示启用
     */
    public static void setEnableRemoteIdleShark(boolean enable) {
        SharkConfig.enableRemoteIdleShark = enable;
    }

    /**
     * 判断是否启用idle-shark
     *
     * @return true表示启用
     */
    public static boolean isEnableRemoteIdleShark() {
        return SharkConfig.enableRemoteIdleShark;
    }

    public static void setFailoverDataUpload(boolean sFailoverDataUpload) {
        SharkConfig.failoverDataUpload = sFailoverDataUpload;
    }

    public static boolean isFailoverDataUpload() {
        return failoverDataUpload;
    }

    public static void setFailoverHttpUpload(boolean sFailoverHttpUpload) {
        SharkConfig.failoverHttpUpload = sFailoverHttpUpload;
    }

    public static boolean isFailoverHttpUpload() {
        return failoverHttpUpload;
    }

    public static void setBackgroundEnabled(boolean sBackgroundEnabled) {
        SharkConfig.backgroundEnabled = sBackgroundEnabled;
    }

    public static boolean isBackgroundEnabled() {
        return backgroundEnabled;
    }

    public static void setMaxConnectionCount(int sMaxConnectionCount) {
        SharkConfig.maxConnectionCount = sMaxConnectionCount;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void setHttpTimeout2G(int sHttpTimeout2G) {
        SharkConfig.httpTimeout2G = sHttpTimeout2G;
    }

    public static void setHttpTimeoutOther(int sHttpTimeoutOther) {
        SharkConfig.httpTimeoutOther = sHttpTimeoutOther;
    }

    public static void setCipTimeout2G(int sCipTimeout2G) {
        SharkConfig.cipTimeout2G = sCipTimeout2G;
    }

    public static void setCipTimeoutOther(int sCipTimeoutOther) {
        SharkConfig.cipTimeoutOther = sCipTimeoutOther;
    }

    /**
     * Network type 2 takes the 2G value; under 1500 falls back, so httpTimeout2G 1000 or 0 gives
     * 30000, and httpTimeoutOther 800 gives 25000.
     */
    public static int getHttpTimeout() {
        int network = NetworkState.getNetworkType();
        if (network == 2) { // 2G
            return httpTimeout2G < 1500 ? 30000 : httpTimeout2G;
        } else {
            return httpTimeoutOther < 1500 ? 25000 : httpTimeoutOther;
        }
    }

    public static boolean isReady() {
        return ready;
    }

    public static MonitorService getMonitor() {
        return monitor;
    }

    public static boolean isMonitorAvailable() {
        return monitorEnabled && getMonitor() != null;
    }

    public static void setMaxResponseBodyLength(int sizeOfMBytes) {
        maxResponseBodyLength = sizeOfMBytes;
    }

    public static int getMaxResponseBodyLength() {
        return maxResponseBodyLength;
    }



    /**
     * @return idleWaitTime
     */
    public static long getIdleWaitTime() {
        // Without init or a tunnel config the fixed 2000 is returned instead of reading the
        // network config.
        if (!initialized.get() || getTunnelConfig() == null) {
            return 2000L;
        }
        long idleWaitTime;
        int network = NetworkState.getNetworkType();
        // Types 2 and 3 pick the 2G and 3G idle wait from the tunnel's NetworkConfig; any other
        // type uses the "other" value.
        if (network == 2) { // 2G/EDGE
            idleWaitTime = getTunnelConfig().getNetworkConfig().getIdleWaitTime2G();
        } else if (network == 3) { // 3G
            idleWaitTime = getTunnelConfig().getNetworkConfig().getIdleWaitTime3G();
        } else { // other networks
            idleWaitTime = getTunnelConfig().getNetworkConfig().getIdleWaitTimeOther();
        }
        return idleWaitTime;
    }

    /**
     * The timeouts come from the tunnel's NetworkConfig, built from the cip timeouts, so a new cip
     * value shows here only after resetTunnelConfig.
     */
    public static long getRequestTimeout() {
        if (!initialized.get() || getTunnelConfig() == null) {
            return 25 * 1000L;
        }
        int network = NetworkState.getNetworkType();
        return network == 2 ?
                getTunnelConfig().getNetworkConfig().getTimeout2G() : getTunnelConfig().getNetworkConfig().getTimeoutOther();
    }

    public static int getCipTimeout2G() {
        return cipTimeout2G < 1500 ? 30000 : cipTimeout2G;
    }

    public static int getCipTimeoutOther() {
        return cipTimeoutOther < 1500 ? 25000 : cipTimeoutOther;
    }

    public static void setUploadFailoverUrls(List<String> urls) {
        uploadFailoverUrls = urls;
    }

    public static List<String> getUploadFailoverUrls() {
        return uploadFailoverUrls;
    }

    /**
     * set the max body length
     */
    public static void setMaxBodyLength(int sizeOfKB) {
        maxBodyLength = sizeOfKB;
    }

    public static int getMaxBodyLength() {
        return maxBodyLength;
    }

    public static void setUseCompression(boolean useCompression) {
        SharkConfig.useCompression = useCompression;
    }

    public static boolean isUseCompression() {
        return useCompression;
    }

    public static int getMonitorAppId() {
        return monitorAppId;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    /**
     * Asks the provider on each call, so the id may change; without a provider it returns "".
     */
    public static String getUnionId() {
        return unionIdProvider != null ? unionIdProvider.provideUnionId() : "";
    }

    public static void setDefaultHttpsUrls(List<String> urls) {
        defaultHttpsUrls = urls;
    }

    public static List<String> getDefaultHttpsUrls() {
        return defaultHttpsUrls;
    }

    public static void setRefuseUrls(List<String> urls) {
        refuseUrls = urls;
    }

    public static List<String> getRefuseUrls() {
        return refuseUrls;
    }

    public static void setIpv6Whitelist(List<String> ipv6Whitelist) {
        SharkConfig.ipv6Whitelist = ipv6Whitelist;
    }

    public static List<String> getIpv6Whitelist() {
        return ipv6Whitelist;
    }

    public static void setCloseTunnelWaitTime(int waitTime) {
        closeTunnelWaitTime = waitTime;
    }

    public static int getCloseTunnelWaitTime() {
        return closeTunnelWaitTime;
    }

    public static void setWaitTunnelTime(long waitTunnelTime) {
        SharkConfig.waitTunnelTime = waitTunnelTime;
    }

    public static void setWaitEncryptTime(long waitEncryptTime) {
        SharkConfig.waitEncryptTime = waitEncryptTime;
    }

    public static void setTunnelKitUploadCatOn(boolean ugpradeEnable) {
        SharkConfig.tunnelKitUploadCatOn = ugpradeEnable;
    }

    public static boolean isTunnelKitUploadCatOn() {
        return tunnelKitUploadCatOn;
    }

    /**
     * Both branches flush pending data before toggling suspension; the cast relies on the monitor
     * being the BaseMonitorService built in doInit, its only assignment here.
     */
    private static void  updateMonitorSuspend(boolean suspend) {
        if (suspend) {
            if (isMonitorAvailable()) {
                getMonitor().flush();
                ((BaseMonitorService) (getMonitor())).setSuspending(true);
            }
        } else {
            if (isMonitorAvailable()) {
                getMonitor().flush();
                ((BaseMonitorService) (getMonitor())).setSuspending(false);
            }
        }
    }

    public static interface UnionIdProvider {
        String provideUnionId();
    }
}
