/*
 * Holds the host app's provider and the remote-config reader behind one process-wide instance and
 * exposes both through static getters. setup first runs init, which stores the provider and builds
 * a HornConfig for the provider's user id. It then installs a PayBaseProvider on AppContextHolder
 * whose methods forward to the stored provider, and subscribes the launcher to config changes. The
 * static getters go through getInstance. Only getNpayHost checks for a missing provider, falling
 * back to a fixed address.
 */
package com.meituan.android.hybridcashier.a;

import android.content.Context;
import android.location.Location;

import com.meituan.android.hybridcashier.HybridCashierLauncher;
import com.meituan.android.paybase.config.AppContextHolder;
import com.meituan.android.paybase.config.PayBaseProvider;

public class CashierConfig {

    /**
     * Created by init and null until then, so the is...Enabled getters and getPrepareDelay need
     * init first.
     */
    private HornConfig hornConfig;

    /**
     * The host-supplied provider; both the static getters and the installed PayBaseProvider read
     * this field at call time.
     */
    private CashierProvider cashierConfig;

    private static CashierConfig instance = null;

    public static CashierConfig getInstance() {
        if (instance == null) {
            synchronized (CashierConfig.class) {
                if (instance == null) {
                    instance = new CashierConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Calling init again replaces both the provider and the config reader, and the new reader
     * registers for remote config again.
     */
    public void init(Context context, CashierProvider config) {
        this.cashierConfig = config;
        this.hornConfig = new HornConfig(context, this.cashierConfig.getUserId());
    }

    public void setup(Context context, final CashierProvider config) {
        init(context, config);
        // The anonymous provider reads the field on every call rather than capturing the config
        // parameter, so a later init changes what it returns.
        AppContextHolder.setProvider(new PayBaseProvider() {
            @Override
            public Context getContext() {
                return CashierConfig.this.cashierConfig.getContext();
            }

            @Override
            public String getUid() {
                return CashierConfig.this.cashierConfig.getUid();
            }

            @Override
            public String getToken() {
                return CashierConfig.this.cashierConfig.getToken();
            }

            @Override
            public String getPhone() {
                return CashierConfig.this.cashierConfig.getPhone();
            }

            @Override
            public Location getLocation() {
                return CashierConfig.this.cashierConfig.getLocation();
            }

            @Override
            public String getAppId() {
                return CashierConfig.this.cashierConfig.getAppId();
            }

            @Override
            public String getChannel() {
                return CashierConfig.this.cashierConfig.getChannel();
            }

            @Override
            public String getUserId() {
                return CashierConfig.this.cashierConfig.getUserId();
            }

            @Override
            public String getDeviceUuid() {
                return CashierConfig.this.cashierConfig.getDeviceUuid();
            }

            @Override
            public String getMtUuid() {
                return CashierConfig.this.cashierConfig.getMtUuid();
            }

            @Override
            public String getOrderSource() {
                return CashierConfig.this.cashierConfig.getOrderSource();
            }

            @Override
            public int getPlatform() {
                return CashierConfig.this.cashierConfig.getPlatform();
            }

            @Override
            public String getPayEnvironment() {
                return CashierConfig.this.cashierConfig.getPayEnvironment();
            }

            @Override
            public String getAppVersion() {
                return CashierConfig.this.cashierConfig.getAppVersion();
            }

            @Override
            public String getSdkVersion() {
                return CashierConfig.this.cashierConfig.getSdkVersion();
            }

            @Override
            public void reportMonitor(long l, String s, int i, int i1, int i2, int i3, int i4, int i5, String s1) {
                CashierConfig.this.cashierConfig.reportMonitor(l, s, i, i1, i2, i3, i4, i5, s1);
            }

            @Override
            public String getCashierVersion() {
                // The cashier version is a fixed string here, not taken from the provider.
                return "1.5.0";
            }

            @Override
            public String getPayHost() {
                // getPayHost maps to the provider's getNpayHost.
                return CashierConfig.this.cashierConfig.getNpayHost();
            }
        });
        // The launcher hands the web view pool each new config.
        hornConfig.addListener(HybridCashierLauncher.getInstance());
    }

    /**
     * Each provider getter goes through getInstance and throws a NullPointerException if init has
     * not stored a provider.
     */
    public static String getUid() {
        return getInstance().cashierConfig.getUid();
    }

    public static String getToken() {
        return getInstance().cashierConfig.getToken();
    }

    public static String getPhone() {
        return getInstance().cashierConfig.getPhone();
    }

    public static Location getLocation() {
        return getInstance().cashierConfig.getLocation();
    }

    public static String getAppId() {
        return getInstance().cashierConfig.getAppId();
    }

    public static String getChannel() {
        return getInstance().cashierConfig.getChannel();
    }

    public static String getDeviceUuid() {
        return getInstance().cashierConfig.getDeviceUuid();
    }

    public static String getMtUuid() {
        return getInstance().cashierConfig.getMtUuid();
    }

    public static String getOrderSource() {
        return getInstance().cashierConfig.getOrderSource();
    }

    public static int getPlatform() {
        return getInstance().cashierConfig.getPlatform();
    }

    public static String getPayEnvironment() {
        return getInstance().cashierConfig.getPayEnvironment();
    }

    public static String getSdkVersion() {
        return getInstance().cashierConfig.getSdkVersion();
    }

    /**
     * These return the latest values parsed by HornConfig: shark via c(), hybrid via a(), offline
     * via d(), prepare via b() and the delay via e(). Before any remote config is accepted, they
     * return its defaults: false for every flag and 3000 ms for the delay.
     */
    public static boolean isSharkEnabled() {
        return getInstance().hornConfig.c();
    }

    public static boolean isHybridEnabled() {
        return getInstance().hornConfig.a();
    }

    public static boolean isOfflineEnabled() {
        return getInstance().hornConfig.d();
    }

    public static boolean isPrepareEnabled() {
        return getInstance().hornConfig.b();
    }

    public static long getPrepareDelay() {
        return getInstance().hornConfig.e();
    }

    public static String getNpayHost() {
        // Checks the provider rather than the instance, because getInstance always creates an
        // instance.
        if (getInstance().cashierConfig == null) {
            // 提供一个默认值
            return "https://pay.example";
        } else {
            return getInstance().cashierConfig.getNpayHost();
        }
    }
}
