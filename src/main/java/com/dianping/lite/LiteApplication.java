/*
 * Application object that owns the process-wide singleton, the service factory, the city config
 * and network logging, and tracks activity lifecycles. It counts HeraActivity instances: when the
 * first one is created it overlays a splash layout on that activity's decor view and requests
 * splash data, and a delayed -1 message aborts the request if no answer comes in time. The
 * response handler either shows the returned image with a skip button or schedules the overlay's
 * removal, and stores the returned view count and splash id in package-named preferences for the
 * next request. It also counts started activities to tell registered ForegroundListener callbacks
 * when the app enters the foreground or background.
 */
package com.dianping.lite;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dianping.dataservice.mapi.ApiResponse;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.RequestHandler;
import com.dianping.diting.DitingEvent;
import com.dianping.diting.DitingLogger;
import com.dianping.exceptionhandler.ExceptionHandler;
import com.dianping.imagemanager.DPNetworkImageView;
import com.dianping.lite.account.AccountService;
import com.dianping.lite.city.location.LocationChangeEvent;
import com.dianping.lite.city.store.CityConfig;
import com.dianping.lite.city.store.DefaultCityConfig;
import com.dianping.lite.init.AppEnvironment;
import com.dianping.lite.init.AppInitManager;
import com.dianping.lite.init.ForegroundListener;
import com.dianping.lite.data.City;
import com.dianping.lite.data.LocationInfo;
import com.dianping.lite.data.SplashInfo;
import com.dianping.lite.requests.SplashRequest;
import com.dianping.lite.monitor.ClipboardMonitor;
import com.dianping.lite.monitor.ScreenshotMonitor;
import com.dianping.lite.service.DpIdManager;
import com.dianping.lite.service.ServiceFactory;
import com.dianping.lite.utils.CreditUtils;
import com.dianping.model.SimpleMsg;
import com.dianping.networklog.NetworkLog;
import com.dianping.nvnetwork.NetworkMonitor;
import com.dianping.util.ProcessUtils;
import com.dianping.widget.view.NovaButton;
import com.meituan.mmp.lib.HeraActivity;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LiteApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks, ExceptionHandler.Callback {

    /**
     * Set in the constructor, which the framework calls before onCreate; instance() throws if read
     * earlier, while _instance() returns null instead.
     */
    private static LiteApplication instance;
    private AppInitManager appInitManager = new AppInitManager(this);

    private RefWatcher mRefWatcher;
    public WeakReference<Activity> mCurActivity;
    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * application. Message -1 is the splash timeout: it aborts the pending request, drops the
     * reference so a later reply no longer matches mLiteSplashRequest, and removes the overlay
     * after 500 ms.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -1) {
                mapiService().abort(mLiteSplashRequest, mSplashInfoModelRequestHandler, false);
                mLiteSplashRequest = null;
                removeView(500);
            }
        }
    };

    public LiteApplication() {
        instance = this;
    }

    public static LiteApplication instance() {
        if (instance == null) {
            throw new IllegalStateException("Application has not been created");
        }
        return instance;
    }

    public static LiteApplication _instance() {
        return instance;
    }
    /**
     * Both keys are written from each splash response and sent back with the next request; on
     * first run they default to 0 and "0".
     */
    private static final String PREF_SPLASH_VIEWCOUNT = "dplite_splash_cur_viewcount";
    private static final String PREF_SPLASH_ID = "dplite_splash_id";
    /**
     * The same package-named file that BaseActivity.createSharedPrefs opens; filled in onCreate.
     */
    private SharedPreferences pref;
    /**
     * show splash bitmap if available
     */
    private DPNetworkImageView mImageView;
    /**
     * add dpImageView on to activity's decorView
     */
    private ViewGroup decorView;

    /**
     * The HeraActivity that received the splash overlay, held weakly so the application does not
     * keep it alive.
     */
    private WeakReference<Activity> mActivity;
    /**
     * Returns at once without a decor view. Otherwise, after delay ms on the decor view's thread,
     * it checks again that the activity and decorView still exist, since onActivityDestroyed may
     * clear them. It then removes the root_container overlay and drops mImageView; later pending
     * calls find no overlay and change nothing.
     */
    private void removeView(long delay) {
        if (decorView == null) return;
        decorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = mActivity.get();
                if (activity == null || decorView == null) {
                    return;
                }
                View view = decorView.findViewById(R.id.root_container);
                if (view != null) {
                    decorView.removeView(view);
                    mImageView = null;
                }
            }
        }, delay);
    }

    /**
     * May be null before any HeraActivity is created, and its referent may already be cleared.
     */
    public WeakReference<Activity> getHeraActivity() {
        return mActivity;
    }

    /**
     * Uses the context and pref set in onCreate, so it must run after onCreate. Example: on a
     * 1080x1920 screen at first run, the request carries city 1, width 1080, height 1920,
     * viewCount 0 and splashId "0", bypasses the cache and arms the 2500 ms timeout.
     */
    private void sendSplashRequest() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        SplashRequest splashRequest = new SplashRequest();
        splashRequest.cityId = 1;
        splashRequest.screenHeight = dm.heightPixels;
        splashRequest.screenWidth = dm.widthPixels;
        splashRequest.viewCount = pref.getInt(PREF_SPLASH_VIEWCOUNT, 0);
        splashRequest.splashId = pref.getString(PREF_SPLASH_ID, "0");
        splashRequest.cacheType = CacheType.DISABLED;
        mLiteSplashRequest = splashRequest.fetch();
        mapiService().exec(mLiteSplashRequest, mSplashInfoModelRequestHandler);
        mHandler.sendEmptyMessageDelayed(-1, SPLASH_REQUEST_TIMEOUT);
    }

    /**
     * Number of started but not yet stopped activities, never below zero; mActivityCount below
     * counts live HeraActivity instances.
     */
    private int mSwitchCount;
    private int mActivityCount;
    /**
     * Mirrors every callback registered through this application, including the application
     * itself, so start and stop can pick out the ForegroundListener ones.
     */
    private ArrayList<ActivityLifecycleCallbacks> mCallbacks = new ArrayList<>();

    @Override
    public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        mCallbacks.add(callback);

        super.registerActivityLifecycleCallbacks(callback);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mCurActivity = new WeakReference<>(activity);
        if (activity instanceof HeraActivity) {
            mActivityCount++;
            if (mActivityCount == 1) {
                mActivity = new WeakReference<>(activity);
                decorView = (ViewGroup) activity.getWindow().getDecorView();
                if (decorView.findViewById(R.id.root_container) == null) {
                    View splashView = LayoutInflater.from(activity).inflate(R.layout.dplite_splash_layout, null);
                    if (splashView != null) {
                        if (mImageView == null) {
                            mImageView = (DPNetworkImageView) splashView.findViewById(R.id.splash_dpimage);
                        }
                        skipView = (NovaButton) splashView.findViewById(R.id.splash_skip);
                        decorView.addView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        Log.d("onActivityCreated", "add View " +splashView.toString());
                    }
                }
                sendSplashRequest();
            }
        }
    }

    public int getHeraActivityCount() {
        return mActivityCount;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Example: A starts 0 to 1 and foreground is sent; B starts 1 to 2; A stops 2 to 1; B
        // stops 1 to 0 and background is sent.
        if (mSwitchCount < 1) {
            mSwitchCount = 1;
        } else {
            mSwitchCount++;
        }
        // An exception from a listener ends the loop and is only printed, so listeners after it
        // are skipped for that start.
        try {
            for (ActivityLifecycleCallbacks cb : mCallbacks) {
                // NetworkMonitor.setBackground runs once for each ForegroundListener found, not
                // once per transition.
                if (mSwitchCount == 1 && cb instanceof ForegroundListener) {
                    ((ForegroundListener) cb).applicationEnterForeground(activity);
                    // true表示应用进入后台
                    // false,应用回到前台
                    NetworkMonitor.setBackground(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResumed(Activity activity) {
    }


    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (mSwitchCount < 1) {
            mSwitchCount = 0;
        } else {
            mSwitchCount--;
        }
        // Locks on the application instance; the start path takes no lock.
        synchronized (instance) {
            for (ActivityLifecycleCallbacks cb : mCallbacks) {
                if (mSwitchCount == 0 && cb instanceof ForegroundListener) {
                    ((ForegroundListener) cb).applicationEnterBackground(activity);
                    // true表示应用进入后台
                    // false,应用回到前台
                    NetworkMonitor.setBackground(true);
                }
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The destroy of any activity removes every pending handler message, including a waiting
        // splash timeout.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (activity instanceof HeraActivity) {
            mActivityCount -= 1;
            if (mActivityCount < 0) mActivityCount = 0;
            // Only the destroy of the activity that holds the overlay drops the views, which makes
            // pending removeView runs return early.
            if (mActivity != null && mActivity.get() == activity) {
                decorView = null;
                mImageView = null;
                skipView = null;
            }
        }

        // Counts only HeraActivity, so the monitors stop once none is alive, even if other
        // activities remain.
        if (mActivityCount == 0) {
            ClipboardMonitor.getInstance(this).stopListening();
            ScreenshotMonitor.getInstance(LiteApplication.this).stop();
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        if (pref == null) {
            pref = context.getSharedPreferences(getPackageName(), MODE_PRIVATE);
        }
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            android.webkit.WebView.setWebContentsDebuggingEnabled(true);
        }
        appInitManager.init();
        registerActivityLifecycleCallbacks(this);
        if (LeakCanary.isInAnalyzerProcess(context)) {
            // This process is dedicated to LeakCanary for heap analysis.
            return;
        }
        mRefWatcher = LeakCanary.install(this);
        initNVNetwork();
        registerActivityLifecycleCallbacks(new ForegroundListener() {
            @Override
            public void applicationEnterForeground(Activity activity) {
                super.applicationEnterForeground(activity);

                CreditUtils.getInstance().requestCredit(CreditUtils.exitAction);
            }
        });

    }

    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so the extra dex files are loaded before any
        // other setup.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Delays in milliseconds: overlay shown for 3000 when the response gives showTime 0, removed
     * 2000 after an empty or failed response, and 2500 before the request times out.
     */
    private static final int SPLASH_DEFAULT_SHOW_TIME = 3000;
    private static final int SPLASH_DEFAULT_SHOW_TIME_MINOR = 2000;
    private static final int SPLASH_REQUEST_TIMEOUT = 2500;
    private Context context;
    private NovaButton skipView;
    private ApiResponse mLiteSplashRequest;
    private RequestHandler<SplashInfo> mSplashInfoModelRequestHandler = new RequestHandler<SplashInfo>() {
        @Override
        public void onRequestFinish(ApiResponse<SplashInfo> request, final SplashInfo result) {
            // show pic
            mHandler.removeMessages(-1);
            // This branch also runs for a reply that no longer matches mLiteSplashRequest, and
            // still schedules removal after 2000 ms.
            if (result == null || !result.isPresent) {
                removeView(SPLASH_DEFAULT_SHOW_TIME_MINOR);
                return;
            } else if (request == mLiteSplashRequest) {
                // The image is shown only while the overlay's image view exists and the URL is
                // non-empty; exposure of the image and the skip button is tracked.
                if (mImageView != null && !TextUtils.isEmpty(result.picUrl)) {
                    mImageView.setImage(result.picUrl);
                    DitingEvent event = new DitingEvent();
                    event.putParam("pageID", "41894604");
                    event.setPageName("c_dianping_nova_lite_splash");
                    DitingLogger.track(mImageView, "", event, 1);
                    mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    mImageView.setVisibility(View.VISIBLE);
                    if (skipView != null) {
                        skipView.setVisibility(View.VISIBLE);
                        DitingLogger.track(skipView, "b_dianping_nova_splash_out_mv", null, 2);
                        skipView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Skipping clears every pending message and removal runs, then
                                // removes the overlay at once.
                                mHandler.removeCallbacksAndMessages(null);
                                removeView(0);
                            }
                        });
                    }
                }
                // Example: showTime 0 keeps the overlay for 3000 ms, and showTime 4000 keeps it
                // for 4000 ms. The returned count and id are stored for the next
                // sendSplashRequest.
                removeView(result.showTime == 0 ? SPLASH_DEFAULT_SHOW_TIME : result.showTime);
                pref.edit().putInt(PREF_SPLASH_VIEWCOUNT, result.viewCount).apply();
                pref.edit().putString(PREF_SPLASH_ID, result.splashId).apply();
            }
        }

        @Override
        public void onRequestFailed(ApiResponse<SplashInfo> request, SimpleMsg simpleMsg) {
            // Cancels the timeout and drops the request, then removes the overlay after 2000 ms.
            mHandler.removeMessages(-1);
            mLiteSplashRequest = null;
            removeView(SPLASH_DEFAULT_SHOW_TIME_MINOR);
        }
    };
    private MApiService mapiService;

    /**
     * Returns the factory's service directly, unlike BaseActivity.getService, which wraps it.
     */
    public MApiService mapiService() {
        if (mapiService == null) {
            mapiService = (MApiService) getService("mapi");
        }
        return mapiService;
    }

    public AccountService accountService() {
        if (accountService == null) {
            accountService = (AccountService) getService("account");
        }
        return accountService;
    }

    private LocationChangeEvent locationService;
    private AccountService accountService;

    /**
     * Returns LocationInfo(false) when there is no location or decoding throws.
     */
    public LocationInfo location() {
        if (locationService().getLocation() == null)
            return new LocationInfo(false);

        try {
            return locationService().getLocation().decode(LocationInfo.ARCHIVE_CREATOR);
        } catch (Exception e) {
            return new LocationInfo(false);
        }
    }

    public LocationChangeEvent locationService() {
        if (locationService == null) {
            locationService = (LocationChangeEvent) instance().getService("location");
        }
        return locationService;
    }

    private ServiceFactory services;

    /**
     * One ServiceFactory per application, created on the first lookup; this code asks it for
     * "mapi", "account" and "location".
     */
    public Object getService(String name) {
        if (services == null) {
            services = new ServiceFactory(this);
        }
        return services.getService(name);
    }

    private CityConfig cityConfig;

    /**
     * Built on first use by the overridable initCityConfig and then cached.
     */
    public CityConfig cityConfig() {
        if (cityConfig == null) {
            cityConfig = initCityConfig();
        }
        return cityConfig;
    }

    public City city() {
        return cityConfig().getCity();
    }

    protected CityConfig initCityConfig() {
        return new DefaultCityConfig(this);
    }

    @Override
    public boolean handlerExceptionAble() {
        return ProcessUtils.isMainProcess(this) && Looper.myLooper() == Looper.getMainLooper();
    }

    protected void initNVNetwork() {
        // Both logging and monitoring get app id 248; the union id is resolved by the callback
        // each time the monitor asks for it.
        NetworkLog.init(this, getAppId());
        NetworkMonitor.init(this, getAppId(), AppEnvironment.environment(), new NetworkMonitor.UnionIdProvider() {
            @Override
            public String unionid() {
                return DpIdManager.getInstance().resolveDpid(false);
            }
        });
    }

    private MapiServiceWrapper contextMApiService;

    private int getAppId() {
        return 248;
    }
}
