/*
 * Activity that lets the user pick a city from a domestic or an overseas list, or through search,
 * and returns the picked city to its caller. Picks arrive through onResult, onActivityResult or
 * selectCity. Each looks the city up in CityStoreManager and returns it at once if it is valid;
 * otherwise it fetches the city with at most one CityInfoRequest in flight. Both list fragments
 * share one container, and showCityFragments shows one and hides the other according to
 * selectedTab. pendingRequest is shared by requestCityInfo, the request handler and onDestroy, and
 * shouldShowTitle carries the title-bar state across recreation.
 */
package com.dianping.lite.city.cityswitch;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.ApiResponse;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.RequestHandler;
import com.dianping.diting.DitingLogger;
import com.dianping.lite.BaseActivity;
import com.dianping.lite.R;
import com.dianping.lite.city.store.CityStoreManager;
import com.dianping.lite.city.fragment.AbstractSearchFragment;
import com.dianping.lite.city.widgets.ButtonSearchBar;
import com.dianping.lite.city.widgets.CustomImageButton;
import com.dianping.lite.data.City;
import com.dianping.lite.data.params.CityPickerParams;
import com.dianping.lite.requests.CityInfoRequest;
import com.dianping.lite.utils.SearchUtils;
import com.dianping.model.SimpleMsg;
import com.dianping.util.DisplayUtils;
import com.dianping.util.PermissionHelper;
import com.dianping.widget.view.NovaRelativeLayout;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class CityListPickerActivity extends BaseActivity implements CityTabView.TabChangeListener, ResultCallback,
        AbstractSearchFragment.SearchFragmentListener {

    protected ButtonSearchBar searchBar;
    protected DomesticCityFragment domesticFragment;
    protected OverseaCityFragment overseaFragment;
    protected CityTabView tabView;
    private CustomImageButton closeButton;
    /**
     * 0 shows the domestic list and any other value shows the overseas list; onTabChanged updates
     * it.
     */
    public int selectedTab = 0;
    /**
     * Cleared when search is opened; it is saved in onSaveInstanceState so a recreated activity
     * hides the title bar again.
     */
    private boolean shouldShowTitle = true;
    /**
     * Read from the launching intent: 0 hides the tab view, the value is copied to the domestic
     * fragment, and tabType + 1 is handed to the search fragment.
     */
    public int tabType;

    @Override
    public void onResult(Object obj) {
        // The cast assumes callers pass a City; any other type throws ClassCastException.
        City city = (City) obj;
        selectCity(city);
    }


    /**
     * Non-null while a city-info request is in flight; it blocks duplicate requests and lets
     * onDestroy abort the request.
     */
    private ApiResponse pendingRequest;

    /**
     * A fragment is added only when its field is null, so fragments that onCreate found by tag
     * after recreation are not added a second time.
     */
    private void showCityFragments() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm == null)
            return;

        FragmentTransaction transaction = fm.beginTransaction();

        if (domesticFragment == null) {
            domesticFragment = new DomesticCityFragment();
            // These tags must match the findFragmentByTag lookups in onCreate.
            transaction.add(R.id.container, domesticFragment, "domainCities");
        }
        if (overseaFragment == null) {
            overseaFragment = new OverseaCityFragment();
            transaction.add(R.id.container, overseaFragment, "overseaCities");
        }
        // For example, selectedTab 1 hides the domestic fragment and shows the overseas one in the
        // same transaction.
        if (selectedTab == 0) {
            transaction.hide(overseaFragment).show(domesticFragment);
        } else {
            transaction.hide(domesticFragment).show(overseaFragment);
        }
        transaction.commit();
    }

    @Override
    public void onSearchStarted(DPObject city) {
        Toast.makeText(this, "start Search", Toast.LENGTH_SHORT).show();
    }


    @Override
    public void initTitleBar() {
        showTitleBar();
        // Resets the flag so a later save records the title bar as visible.
        shouldShowTitle = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_list_layout);

        // On recreation the hidden title bar is restored, and the existing fragments are
        // reattached by tag so showCityFragments reuses them.
        if (savedInstanceState != null) {
            shouldShowTitle = savedInstanceState.getBoolean("shouldShowTitle");
            if (!shouldShowTitle)
                hideTitleBar();
            domesticFragment = (DomesticCityFragment) getSupportFragmentManager().findFragmentByTag("domainCities");
            overseaFragment = (OverseaCityFragment) getSupportFragmentManager().findFragmentByTag("overseaCities");
        }

        setTitle("城市列表");
        // Must run before the showTabType assignment below, since it is what creates
        // domesticFragment when none was restored.
        showCityFragments();
        setupSearchBar();

        closeButton = (CustomImageButton) findViewById(R.id.left_title_button);
        closeButton.setImageResource(R.drawable.common_close_1);

        tabView = (CityTabView) findViewById(R.id.city_tab);
        tabView.setTabChangeListener(this);

        ((NovaRelativeLayout) tabView.findViewById(R.id.tab1)).setGAString("tab", "国内");
        ((NovaRelativeLayout) tabView.findViewById(R.id.tab2)).setGAString("tab", "海外");

        CityPickerParams caller = new CityPickerParams(getIntent());
        tabType = caller.tabType;

        // With tabType 0 the tabs are hidden and tab 0 is forced, so only the domestic list is
        // reachable.
        if (tabType == 0) {
            tabView.setVisibility(View.GONE);
            tabView.selectTab(0);
        }

        // Relies on showCityFragments having set domesticFragment earlier in this method.
        domesticFragment.showTabType = this.tabType;
    }

    private void setupSearchBar() {
        // Builds the search bar in code and installs it as the title bar's custom view.
        searchBar = new ButtonSearchBar(this);

        //set view
        searchBar.setBackgroundResource(R.drawable.city_search_bar_bg);
        searchBar.setGravity(Gravity.CENTER);
        searchBar.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout inner = (LinearLayout) searchBar.findViewById(R.id.search_layout);
        ImageView icon = searchBar.getSearchIconView();
        TextView text = searchBar.getSearchTextView();

        inner.setGravity(Gravity.CENTER);
        icon.setImageResource(R.drawable.common_search);
        LinearLayout.LayoutParams textLP = (LinearLayout.LayoutParams) text.getLayoutParams();
        // Weight 0 with WRAP_CONTENT sizes the text to its content, so the icon and text stay
        // centred as a group.
        textLP.weight = 0;
        textLP.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        text.setLayoutParams(textLP);

        // A full-width bar 35dp high, with 43dp left and 25dp right margins converted to pixels.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                DisplayUtils.dip2px(this, 35));
        lp.setMargins(DisplayUtils.dip2px(this, 43), 0, DisplayUtils.dip2px(this, 25), 0);
        lp.gravity = Gravity.CENTER;

        searchBar.setLayoutParams(lp);

        getTitleBar().setCustomView(searchBar);

        // Uses the hint from the activity's searchable metadata when its id is positive, otherwise
        // the default city hint.
        int hintId = SearchUtils.getHintId(SearchUtils.getSearchableInfo(this, getComponentName()));
        if (hintId > 0)
            searchBar.setHint(hintId);
        else
            searchBar.setHint(R.string.city_search_hint);
        searchBar.setButtonSearchBarListener(new ButtonSearchBar.ButtonSearchBarListener() {
            @Override
            public void onSearchClicked() {
                // Clicks that arrive after the activity is destroyed are ignored.
                if (CityListPickerActivity.this.destroyed) return;
                // For example, tabType 0 is passed as 1.
                CitySearchFragment fragment = CitySearchFragment.newInstance(CityListPickerActivity.this, tabType + 1);
                fragment.setOnSearchFragmentListener(CityListPickerActivity.this);
                // Cleared so that, if the activity is recreated, onCreate hides the title bar
                // again.
                shouldShowTitle = false;
                CityListPickerActivity.this.hideTitleBar();
                DitingLogger.log(CityListPickerActivity.this, "b_dianping_nova_seachcity_lite_mc", null, 2);
                DitingLogger.log(CityListPickerActivity.this, "b_dianping_nova_switchcity_searchcity_mv", null, 1);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        DitingLogger.log(this, "b_dianping_nova_back_lite_mc", null, 2);

    }

    /**
     * Reads the whole app-private file into a buffer sized by available(), unmarshals it into a
     * Parcel and builds City objects with City.CREATOR. If opening or parsing throws, the empty
     * list created first is returned.
     */
    protected ArrayList<City> loadCachedCities(final String cityFileName) {
        ArrayList<City> cities = new ArrayList<City>();
        Parcel parcel = null;
        FileInputStream fin = null;
        try {
            fin = openFileInput(cityFileName);
            byte[] data = new byte[fin.available()];
            fin.read(data);
            parcel = Parcel.obtain();
            parcel.unmarshall(data, 0, data.length);
            // unmarshall leaves the read position at the end, so it is rewound before the list is
            // read.
            parcel.setDataPosition(0);
            cities = parcel.createTypedArrayList(City.CREATOR);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The parcel and the stream are released in separate try blocks, so a failure in one
            // still lets the other be released.
            if (parcel != null) {
                try {
                    parcel.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return cities;
    }

    /**
     * 定位城市
     */
    public void findTitleRoot() {
        // With either location permission, it asks the location service for a fix. Without one, it
        // shows a dialog that links to location settings when GPS is off, or a toast otherwise.
        if (PermissionHelper.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                || PermissionHelper.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            getLocationService().requestLocation();
        } else {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // A null LocationManager also leads to the toast branch.
            if (locationManager != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                new AlertDialog.Builder(this).setTitle("定位服务未开启").setMessage("请在系统设置中开启定位服务")
                        .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        }).setNegativeButton("暂不", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            } else {
                Toast.makeText(this, "请检查你的定位权限或网络是否正常", Toast.LENGTH_SHORT).show();
            }
        }
    }

    protected void returnCityResult(City city) {
        // An invalid city is ignored and the picker stays open; city must be non-null.
        if (!city.isValid) return;
        Intent intent = new Intent();
        intent.putExtra("city", city);
        // The result is set before finish so the caller receives it, and the city is also stored
        // in the app's city config.
        setResult(RESULT_OK, intent);
        getCityConfig().setCity(city);
        finish();
    }

    @Override
    public void onTabChanged(int tabIndex) {
        // Stores the new index before re-toggling the fragments, because showCityFragments reads
        // selectedTab.
        selectedTab = tabIndex;
        showCityFragments();
        DitingLogger.log(this, "b_dianping_nova_switchcity_tab_oversea_lite_mc", null, 2);
    }

    @Override
    protected void onDestroy() {
        // Aborting here stops the handler from calling returnCityResult after the activity is
        // gone.
        if (pendingRequest != null) {
            getMapiService().abort(pendingRequest, requestListener, false);
            pendingRequest = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written before super so it is saved together with the framework state.
        outState.putBoolean("shouldShowTitle", shouldShowTitle);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 300 with RESULT_OK is handled, and data is then assumed to hold a
        // "city" extra.
        if (requestCode == 300 && resultCode == RESULT_OK) {
            City city = data.getParcelableExtra("city");
            selectCity(city);
        }
    }

    public void selectCity(City city) {
        // The stored city is assumed non-null. If it is valid it is returned at once; otherwise
        // its details are fetched by id.
        City storedCity = CityStoreManager.getCityById(city.id);
        if (storedCity.isValid)
            returnCityResult(storedCity);
        else
            requestCityInfo(city.id);
    }

    protected void requestCityInfo(int cityId) {
        // While a request is pending, further picks are dropped rather than queued.
        if (pendingRequest != null) return;

        CityInfoRequest request = new CityInfoRequest();
        request.cityId = cityId;
        // Caching is disabled so the city info always comes from the server.
        request.cacheType = CacheType.DISABLED;
        pendingRequest = request.build();

        getMapiService().exec(pendingRequest, requestListener);
    }

    private RequestHandler<City> requestListener = new RequestHandler<City>() {
        @Override
        public void onRequestFinish(ApiResponse<City> reponse, City result) {
            handleResult(reponse, result);
        }

        public void handleResult(ApiResponse<City> req, City result) {
            // Cleared before returning so that, if the result is invalid and the picker stays
            // open, a later pick can start a new request.
            pendingRequest = null;
            returnCityResult(result);
        }

        @Override
        public void onRequestFailed(ApiResponse<City> reponse, SimpleMsg error) {
            // A failure only clears the pending request; the user gets no message and the picker
            // stays open for another pick.
            pendingRequest = null;
        }
    };
}
