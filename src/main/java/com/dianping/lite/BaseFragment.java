/*
 * Base fragment that exposes preferences, services, location and city to subclasses. It takes its
 * host as a BaseActivity in onActivityCreated; before that, or under another host, location() and
 * city() return default objects, and getService goes straight to the application. While resumed it
 * is registered as a listener on the location service and receives onLocationChanged, which does
 * nothing here.
 */
package com.dianping.lite;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dianping.lite.city.location.CityLocationListener;
import com.dianping.lite.city.location.LocationChangeEvent;
import com.dianping.lite.data.City;
import com.dianping.lite.data.LocationInfo;

public class BaseFragment extends Fragment implements CityLocationListener {
    /**
     * Static cache of the activity-wide preferences, filled on first call to preferences().
     */
    private static SharedPreferences prefs;
    private BaseActivity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof BaseActivity) {
            mActivity =  (BaseActivity) getActivity();
        }
    }

    public static SharedPreferences preferences() {
        if (prefs == null) {
            prefs = BaseActivity.getSharedPrefs();
        }
        return prefs;
    }

    @Override
    public void onResume() {
        super.onResume();
        locationService().addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        locationService().removeListener(this);
    }

    @Override
    public void onLocationChanged(LocationChangeEvent locationService) {
    }

    private LocationChangeEvent locationService;
    public LocationChangeEvent locationService() {
        if (locationService == null) {
            locationService = (LocationChangeEvent) getService("location");
        }
        return locationService;
    }

    /**
     * Through a BaseActivity host, "mapi" comes back wrapped; without one, the application's
     * service is returned directly.
     */
    public Object getService(String name) {
        return (getActivity() instanceof BaseActivity) ? ((BaseActivity)getActivity()).getService(name) : LiteApplication.instance().getService(name);
    }

    public LocationInfo location() {
        return mActivity == null ? new LocationInfo(false) : mActivity.getLocation();
    }

    public City city() {
        return mActivity == null ? new City(false) : mActivity.getCityInfo();
    }
}
