/*
 * Base activity that the app's screens extend to get a title bar and access to shared services. On
 * creation it stores the package-named shared preferences in a static field, builds the title bar
 * through the overridable createTitleBar and, unless the bar's style is 2, inserts it above the
 * content frame. Service lookups go through getService, which caches one wrapped "mapi" service
 * per activity and passes every other name to the application. Location, city and preferences
 * accessors fall back to defaults or the application instance when nothing is available yet.
 */
package com.dianping.lite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dataservice.mapi.MApiService;
import com.dianping.lite.city.location.LocationChangeEvent;
import com.dianping.lite.city.store.CityConfig;
import com.dianping.lite.city.widgets.TitleBar;
import com.dianping.lite.data.City;
import com.dianping.lite.data.LocationInfo;
import com.dianping.util.Logger;
import com.meituan.mmp.main.ICustomEventDispatch;
import com.meituan.mmp.main.MMPEnvHelper;

/**
 * Subclasses call setContentView after super.onCreate, so the title bar is created before their
 * layout is set.
 */
public class BaseActivity extends AppCompatActivity {

    protected ImageButton leftButton;
    protected TextView titleText;
    protected TextView subtitleText;
    protected ICustomEventDispatch redDotListener;
    protected ICustomEventDispatch debugListener;

    /**
     * Static and shared by all activities; each onCreate reassigns it, and getSharedPrefs fills it
     * on demand when no activity has run yet.
     */
    private static SharedPreferences sharedPrefs;
    private MApiService mapiService;
    private MapiServiceWrapper mapiWrapper;
    private LocationChangeEvent locationService;
    /**
     * Set before super.onDestroy, so code that checks it sees true for the whole teardown.
     */
    protected boolean destroyed;

    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPrefs = createSharedPrefs(getApplicationContext());

        setTheme(R.style.Theme_Base);
        titleBar = createTitleBar();
        leftButton = (ImageButton) titleBar.findView(R.id.left_title_button);
        titleText = (TextView) titleBar.findView(R.id.title_bar_title);
        subtitleText = (TextView) titleBar.findView(R.id.title_bar_subtitle);
        titleBar.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        });
        initTitleBar();
        Logger.d("BaseActivity", "" + getCityInfo().id);
    }

    protected void onBackClicked() {
        onBackPressed();
    }

    private void initTitleBar() {
        // Insert the title bar view above the content frame
        if (titleBar.style != 2) {
            FrameLayout layout = (FrameLayout) findViewById(android.R.id.content);
            if (layout != null && layout.getParent() instanceof LinearLayout) {
                ((LinearLayout) layout.getParent()).addView(titleBar.getView(), 0);
            }
        }
    }


    /**
     * Registers the event with the mini-app runtime only on first call and then returns the cached
     * dispatcher.
     */
    public ICustomEventDispatch getRedDotListener() {
        if (redDotListener == null) {
            redDotListener = MMPEnvHelper.registerCustomEvent("onRedDotListener");
        }
        return redDotListener;
    }

    public ICustomEventDispatch getDebugListener() {
        if (debugListener == null) {
            debugListener = MMPEnvHelper.registerCustomEvent("onDebugChange");
        }
        return debugListener;
    }


    public void setTitleBarVisibility(int visibility) {
        View titleBar = findTitleRoot();
        if (titleBar != null) {
            titleBar.setVisibility(visibility);
        } else {
            Logger.d("BaseActivity", "findTitleRoot null");
        }
    }

    /**
     * Returns the parent of the app's title_bar view, or else of the platform title view, or null
     * when neither exists.
     */
    private View findTitleRoot() {
        View titleContainer = null;
        View title = findViewById(R.id.title_bar);
        if (title != null) {
            titleContainer = (View) title.getParent();
        } else {
            title = findViewById(android.R.id.title);
            if (title != null) {
                titleContainer = (View) title.getParent();
            }
        }
        return titleContainer;
    }

    /**
     * A null context falls back to the application instance; the file is private and named after
     * the package, the same file LiteApplication opens.
     */
    public static SharedPreferences createSharedPrefs(Context context) {
        if (context == null)
            context = LiteApplication.instance();
        return context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
    }

    public static SharedPreferences getSharedPrefs() {
        if (sharedPrefs == null) {
            sharedPrefs = createSharedPrefs(LiteApplication.instance());
        }
        return sharedPrefs;
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }


    /**
     * Returns LocationInfo(false) both when the service has no location and when decoding it
     * throws.
     */
    public LocationInfo getLocation() {
        if (getLocationService().getLocation() == null)
            return new LocationInfo(false);

        try {
            return getLocationService().getLocation().decode(LocationInfo.ARCHIVE_CREATOR);
        } catch (Exception e) {
            return new LocationInfo(false);
        }
    }

    public LocationChangeEvent getLocationService() {
        if (locationService == null) {
            locationService = (LocationChangeEvent) getService("location");
        }
        return locationService;
    }

    public City getCityInfo() {
        return LiteApplication.instance().cityConfig().getCity();
    }

    public CityConfig getCityConfig() {
        return LiteApplication.instance().cityConfig();
    }

    public MApiService getMapiService() {
        if (mapiService == null) {
            mapiService = (MApiService) getService("mapi");
        }
        return mapiService;
    }


    public void openUriForResult(String uri, int requestCode) {
        startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), requestCode);
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    public void showTitleBar() {
        if (null != titleBar) {
            titleBar.show();
        }
    }

    public void hideTitleBar() {
        if (null != titleBar) {
            titleBar.hide();
        }
    }

    public boolean isTitleBarEnabled() {
        return false;
    }

    /**
     * Subclasses override this to change the bar; a style of 2 keeps initTitleBar from inserting
     * it.
     */
    protected TitleBar createTitleBar() {
        return TitleBar.create(this, 1);
    }

    /**
     * @see LiteApplication#getService
     */
    public Object getService(String name) {
        // The first "mapi" lookup wraps the application's service in a MapiServiceWrapper and
        // caches it, so getMapiService returns this wrapper cast to MApiService.
        if ("mapi".equals(name)) {
            if (mapiWrapper == null) {
                MApiService mapiService = (MApiService) getInternalService(name);
                mapiWrapper = new MapiServiceWrapper(mapiService);
            }
            return mapiWrapper;
        } else {
            return getInternalService(name);
        }
    }

    private Object getInternalService(String name) {
        return LiteApplication.instance().getService(name);
    }

    protected String getIntentParam(String paramName) {
        Intent intent = getIntent();
        if (intent == null) return null;
        if (intent.hasExtra(paramName)) {
            return intent.getStringExtra(paramName);
        } else {
            Uri uri = intent.getData();
            return uri == null ? null : uri.getQueryParameter(paramName);
        }
    }
}
