/*
 * Shows a country's cities so the user can pick one, using the city id and name from the launching
 * intent. onCreate requests that city's list, and the response fills two sections behind one
 * merged section adapter. The first is the hot and all-city category cells. The second is every
 * city grouped under a header string for each getFirstChar value; the side alphabet bar also
 * indexes it. Row taps, tagged-view clicks and search-fragment results all go through
 * finishWithCity, which returns only a City. The title bar's visibility is tracked in showTitle
 * and saved across recreation.
 */
package com.dianping.lite.city.cityswitch;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiRequestHandler;
import com.dianping.lite.BaseActivity;
import com.dianping.lite.R;
import com.dianping.lite.data.City;
import com.dianping.lite.data.CityList;
import com.dianping.lite.api.params.CityIntentParams;
import com.dianping.lite.requests.CountryListRequest;
import com.dianping.lite.city.fragment.AbstractSearchFragment;
import com.dianping.lite.city.widgets.AlphabetBar;
import com.dianping.lite.city.widgets.ButtonSearchBar;
import com.dianping.lite.city.widgets.NoNetworkErrorView;
import com.dianping.lite.city.widgets.TitleBar;
import com.dianping.lite.utils.SearchUtils;
import com.dianping.model.SimpleMsg;
import com.dianping.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 国外城市列表页
 */
public class ContinentCityListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        ResultCallback<City>,
        AbstractSearchFragment.SearchFragmentListener
{
    /**
     * Each instance of this activity has its own; handleCityList overwrites its cities,
     * title and subtitle on each successful response.
     */
    private CityCategory HOT_CITY_CATEGORY = new CityCategory("热门城市", 12,
            "country_hotcity", 1);
    /**
     * Only its title and subtitle are rewritten on a response; the full city list goes to
     * cityAdapter instead of this category's cities.
     */
    private CityCategory ALL_CITY_CATEGORY = new CityCategory("全部城市", -2,
            "country_citylist", 2);
    private Object selectedItem;
    private LinearLayout emptyView;
    private NoNetworkErrorView noNetworkErrorView;
    private ButtonSearchBar searchBar;
    private CitySectionAdapter mergeAdapter;
    /**
     * Non-null while a list request is in flight, so requestCityList ignores retries until the
     * handler clears it on finish or failure.
     */
    private MApiRequest cityListRequest;
    private int cityId;
    private ListView listView;
    private SearchResultAdapter cityAdapter;
    private String cityName;
    private CityListAdapter hotAdapter;
    private AlphabetBar indexBar;
    private boolean showTitle = true;
    /**
     * Stays null until the first successful response; onRequestFailed shows the empty view only
     * while this is null or empty, so a later failure keeps the loaded list.
     */
    private ArrayList<Object> cities = null;
    /**
     * Holds the same CityCategory objects as the two fields, so handleCityList's changes reach
     * hotAdapter's copied list once it is notified.
     */
    Object[] presetCategories = {
            HOT_CITY_CATEGORY, ALL_CITY_CATEGORY
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_domestic_layout);
        // Defaults to true on first launch; it restores false if the search fragment had hidden
        // the title bar when state was saved.
        if (savedInstanceState != null)
        {
            showTitle = savedInstanceState.getBoolean("shouldShowTitle");
        }
        setTitleBarVisibility(showTitle ? View.VISIBLE : View.GONE);
        listView = (ListView)findViewById(R.id.list);
        indexBar = (AlphabetBar)findViewById(R.id.sideBar);
        emptyView = (LinearLayout)findViewById(R.id.empty);
        noNetworkErrorView = (NoNetworkErrorView)findViewById(R.id.no_network_error);
        noNetworkErrorView.setCallBack(new NoNetworkErrorView.OnErrorClickListener()
        {
            @Override
            public void onRetry(View view)
            {
                // The empty view is hidden before retrying; if a request is already pending,
                // requestCityList returns and nothing new is sent.
                emptyView.setVisibility(View.GONE);
                requestCityList();
            }
        });
        indexBar.setTextColor(getResources().getColor(R.color.main_login_link_color));
        setupSearchBar();
        CityIntentParams params = new CityIntentParams(getIntent());
        cityId = params.cityId;
        cityName = params.cityName;
        // Only names longer than 10 characters are cut: a 12-character name becomes its first 10
        // characters plus "...", and the category titles are built from this value.
        if (!TextUtils.isEmpty(cityName) && cityName.length() > 10)
        {
            cityName = cityName.substring(0, 10) + "...";
        }
        cityAdapter = new SearchResultAdapter(this);
        hotAdapter = new CityListAdapter(this, 2);
        mergeAdapter = new CitySectionAdapter(hotAdapter, cityAdapter);
        hotAdapter.items = new ArrayList<Object>(Arrays.asList(presetCategories));
        // The order added is the order shown: category cells first, then the grouped cities, and
        // mergeAdapter also supplies the alphabet bar's sections.
        mergeAdapter.addAdapter(hotAdapter);
        mergeAdapter.addAdapter(cityAdapter);
        listView.setAdapter(mergeAdapter);
        indexBar.setListView(listView);
        indexBar.setSectionIndexter(mergeAdapter);
        listView.setOnItemClickListener(this);
        // Clicks passed through this listener reach onClick, which finishes only when the view's
        // tag is a City.
        hotAdapter.retryListener = this;
        requestCityList();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putBoolean("shouldShowTitle", showTitle);
        super.onSaveInstanceState(outState);
    }

    /**
     * Cache is disabled, so each call that gets past the in-flight check goes to the network.
     */
    private void requestCityList()
    {
        if (cityListRequest != null)
        {
            return;
        }
        CountryListRequest request = new CountryListRequest();
        request.cityId = cityId;
        request.cacheType = CacheType.DISABLED;
        cityListRequest = request.build();
        getMapiService().exec(cityListRequest, cityListHandler);
    }

    private MApiRequestHandler<CityList> cityListHandler =
            new MApiRequestHandler()
            {
                @Override
                public void onRequestFinish(MApiRequest response, Object result)
                {
                    handleCityList(response, (CityList)result);
                }

                public void handleCityList(MApiRequest<CityList> response, CityList cityList)
                {
                    // Cleared first so a later retry can start a new request.
                    cityListRequest = null;
                    HOT_CITY_CATEGORY.cities = new ArrayList<City>(Arrays.asList(cityList.hotCities));
                    HOT_CITY_CATEGORY.title = cityName + "热门目的地";
                    // A response with 8 hot cities gives a subtitle starting with "8"; the
                    // all-city subtitle counts cityList.cities the same way.
                    HOT_CITY_CATEGORY.subtitle = cityList.hotCities.length + "个城市";
                    ALL_CITY_CATEGORY.title = cityName + "全部城市";
                    ALL_CITY_CATEGORY.subtitle = cityList.cities.length + "个城市";
                    // The grouped list is kept in cities so onRequestFailed can tell whether
                    // anything was loaded, and it becomes cityAdapter's items.
                    cities = buildGroupedList(cityList.cities);
                    cityAdapter.items = cities;
                    hotAdapter.notifyDataSetChanged();
                    cityAdapter.notifyDataSetChanged();
                }

                @Override
                public void onRequestFailed(MApiRequest response, SimpleMsg msg)
                {
                    cityListRequest = null;
                    if (cities == null || cities.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            };

    /**
     * Anything that is not a City, such as a header string or category cell, is ignored and the
     * activity stays open.
     */
    private void finishWithCity(Object object)
    {
        if (object instanceof City)
        {
            Intent intent = new Intent();
            intent.putExtra("city", (City)object);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
    {
        // The position is resolved through the merged adapter, so it covers both the category
        // section and the grouped city rows.
        selectedItem = listView.getItemAtPosition(arg2);
        finishWithCity(selectedItem);
    }

    @Override
    protected TitleBar createTitleBar()
    {
        return TitleBar.create(this, 100);
    }

    @Override
    public void onClick(View v)
    {
        selectedItem = v.getTag();
        finishWithCity(selectedItem);
    }

    @Override
    public void onResult(City city)
    {
        finishWithCity(city);
    }

    /**
     * Builds a search bar and installs it as the title bar's custom view; tapping it opens the
     * search fragment instead of accepting text here.
     */
    private void setupSearchBar()
    {
        searchBar = new ButtonSearchBar(this);
        searchBar.setBackgroundResource(R.drawable.city_search_bar_bg);
        searchBar.setGravity(Gravity.CENTER);
        searchBar.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout searchLayout = (LinearLayout)searchBar.findViewById(R.id.search_layout);
        ImageView searchIcon = searchBar.getSearchIconView();
        TextView searchText = searchBar.getSearchTextView();
        searchLayout.setGravity(Gravity.CENTER);
        searchIcon.setImageResource(R.drawable.common_search);
        LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams)searchText.getLayoutParams();
        // Zero weight with wrap_content lets the text take only its own width, so the centered
        // layout keeps icon and text together.
        textParams.weight = 0;
        textParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        searchText.setLayoutParams(textParams);
        FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, DisplayUtils.dip2px(this, 32));
        barParams.setMargins(DisplayUtils.dip2px(this, 43), 0, DisplayUtils.dip2px(this, 25), 0);
        barParams.gravity = Gravity.CENTER;
        searchBar.setLayoutParams(barParams);
        getTitleBar().setCustomView((View)searchBar);
        // A hint from this activity's searchable info is used when its resource id is positive;
        // otherwise the default city hint applies.
        int hintResId = SearchUtils.getHintId(SearchUtils.getSearchableInfo(this, getComponentName()));
        if (hintResId > 0)
        {
            searchBar.setHint(hintResId);
        }
        else
        {
            searchBar.setHint(R.string.city_search_hint);
        }
        searchBar.setButtonSearchBarListener(new ButtonSearchBar.SearchBarListener()
        {
            @Override
            public void onSearchBarClick()
            {
                // Clicks that arrive after the activity is destroyed are dropped.
                if (destroyed)
                {
                    return;
                }

                CitySearchFragment.newInstance(ContinentCityListActivity.this, 2)
                        .setOnSearchFragmentListener(ContinentCityListActivity.this);

                // The title bar is hidden while the search fragment is open; initTitleBar undoes
                // both this and the showTitle flag.
                setTitleBarVisibility(View.GONE);
                showTitle = false;
            }
        });
    }

    /**
     * Buckets cities by getFirstChar in a map, sorts the keys in natural String order and
     * concatenates the buckets, keeping input order within each. For keys "B","A","B" the result
     * is the A city, then the two B cities in their original order. Null entries are skipped and a
     * null array gives an empty list.
     */
    public ArrayList buildSortedCityList(City[] allCities)
    {
        ArrayList<City> sortedCityList = new ArrayList<City>();
        if (allCities == null)
        {
            return sortedCityList;
        }
        Map<String, ArrayList<City>> cities = new HashMap<String, ArrayList<City>>();
        for (City city : allCities)
        {
            if (city != null)
            {
                ArrayList<City> sortedCityKey = cities.get(city.getFirstChar());
                if (sortedCityKey == null)
                {
                    sortedCityKey = new ArrayList<City>();
                    cities.put(city.getFirstChar(), sortedCityKey);
                }
                sortedCityKey.add(city);
            }
        }
        Object[] cityKeys = cities.keySet().toArray();
        Arrays.sort(cityKeys);
        for (Object ck : cityKeys)
        {
            sortedCityList.addAll(cities.get(ck));
        }
        return sortedCityList;
    }

    /**
     * Puts each getFirstChar value in front of its run of cities: sorted cities with keys A, B, B
     * give ["A", cityA, "B", cityB1, cityB2]. The header strings are what the section adapter and
     * alphabet bar index.
     */
    public ArrayList<Object> buildGroupedList(City[] allCities)
    {
        ArrayList<City> sortedCityList = buildSortedCityList(allCities);
        ArrayList<Object> cityGroupList = new ArrayList<Object>();
        if (sortedCityList == null)
        {
            return cityGroupList;
        }
        // a section header is inserted before each new first letter
        String lastCityFirstLetter = "";
        for (City city : sortedCityList)
        {
            if (!city.getFirstChar().equals(lastCityFirstLetter))
            {
                lastCityFirstLetter = city.getFirstChar();
                cityGroupList.add(lastCityFirstLetter);
            }
            cityGroupList.add(city);
        }
        return cityGroupList;
    }

    @Override
    public void onDataReceived(DPObject dpObject) {

    }

    /**
     * Restores the title bar and flag that onSearchBarClick turned off.
     */
    @Override
    public void initTitleBar() {
        setTitleBarVisibility(View.VISIBLE);
        showTitle = true;
    }
}
