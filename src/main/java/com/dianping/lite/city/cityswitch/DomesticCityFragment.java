/*
 * Shows the domestic city picker: a category section (GPS marker, recent cities, hot cities) above
 * a list of domestic cities grouped by getFirstChar. Cities come from CityStoreManager: the list
 * is built at start, rebuilt after a CityStore load via onAfterLoad, and rebuilt after a
 * version-based update request. A second request fills the nearby and hot categories. Each request
 * is kept in a field, and its handler acts only when the response is that same object. onDestroy
 * nulls both fields, so responses that arrive later are dropped. Selections go to the host context
 * only when it implements ResultCallback.
 */
package com.dianping.lite.city.cityswitch;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiRequestHandler;
import com.dianping.diting.DitingLogger;
import com.dianping.lite.BaseActivity;
import com.dianping.lite.BaseFragment;
import com.dianping.lite.LiteApplication;
import com.dianping.lite.R;
import com.dianping.lite.data.ActionConfig;
import com.dianping.lite.data.City;
import com.dianping.lite.data.CityListData;
import com.dianping.lite.data.LocationInfo;
import com.dianping.lite.requests.RelatedCitiesRequest;
import com.dianping.lite.requests.UpdateCitiesRequest;
import com.dianping.lite.city.store.CityStore;
import com.dianping.lite.city.store.CityStoreManager;
import com.dianping.lite.city.location.CityLocationListener;
import com.dianping.lite.city.location.LocationChangeEvent;
import com.dianping.lite.city.widgets.AlphabetBar;
import com.dianping.model.SimpleMsg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * 国内城市切换
 */
public class DomesticCityFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        CityLocationListener,
        CityStore.CityStoreListener
{
    /**
     * Default list version, sent only when no "citylistversion" preference is stored.
     */
    public static String cityVersion = "3866--98616438094";
    public static final int TYPE_DOMESTIC = 0;
    /**
     * Key passed to the picker activity's loadCachedCities to read the recent-city history.
     */
    protected static final String SELECT_ALL_CITY = "select_all_city";
    /**
     * Nearby city lists are trimmed to a multiple of this many cells.
     */
    private static final int CATEGORY_ROW_NUM = 3;
    /**
     * These categories are static, so every fragment instance shares them, and the response
     * handlers and onActivityCreated overwrite their cities lists in place.
     */
    private static CityCategory CATEGORY_SELECT_HISTORY_CITY = new CityCategory("历史访问城市", 3,
            "select_city_recent", 2);
    private static CityCategory CATEGORY_NEARBY_CITY = new CityCategory("周边热门城市", 6,
            "select_city_nearby", 2);
    private static CityCategory CATEGORY_LOCAL_HOT_CITY = new CityCategory("国内热门城市", 12,
            "select_city_hot", 1);
    private static CityCategory CATEGORY_NEARBY_FOREIGN_CITY = new CityCategory("周边热门目的地",
            12, "select_city_nearby", 2);
    /**
     * Initial layout only; initCityGridAdapterData replaces it based on the current location.
     */
    public Object[] all_city = {
            CityListAdapter.gpsMarker, CATEGORY_SELECT_HISTORY_CITY, CATEGORY_LOCAL_HOT_CITY
    };
    /**
     * The GPS marker is dropped only when this equals TYPE_DOMESTIC and the located city is
     * foreign; with the default value it is always shown.
     */
    public int showTabType = 2;
    public int source = 0;
    protected AlphabetBar mIndexBar;
    /**
     * Reused list: getCityFirstCharList clears and refills this same instance, and mAdapter.items
     * points at it.
     */
    protected ArrayList<Object> mCities = new ArrayList<Object>();
    private ListView listView;
    private MApiRequest cityListRequest;
    private MApiRequest nearbyRequest;
    private Object selectedItem;
    private CityListAdapter hotAdapter;
    private ArrayList<City> mSelectedCityList;
    private CitySectionAdapter mergeAdapter;
    private SearchResultAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        FrameLayout contentView = (FrameLayout)inflater.inflate(R.layout.city_domestic_layout,
                container, false);
        listView = (ListView)contentView.findViewById(R.id.list);
        mIndexBar = (AlphabetBar)contentView.findViewById(R.id.sideBar);
        mIndexBar.setTextColor(getResources().getColor(R.color.main_login_link_color));
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Registered so a finished CityStore load triggers onAfterLoad; onDestroy clears it.
        CityStore.setListener(this);
        mAdapter = new SearchResultAdapter((BaseActivity)getContext());
        hotAdapter = new CityListAdapter((BaseActivity)getContext());
        mergeAdapter = new CitySectionAdapter(hotAdapter, mAdapter);
        mergeAdapter.addAdapter(hotAdapter);
        mergeAdapter.addAdapter(mAdapter);
        listView.setAdapter(mergeAdapter);
        // Filling mCities before binding shows any stored cities at once, before either request
        // returns.
        updateLocalCities();
        hotAdapter.items = initCityGridAdapterData();
        hotAdapter.retryListener = this;
        mAdapter.items = mCities;
        mAdapter.notifyDataSetChanged();
        mIndexBar.setListView(listView);
        mIndexBar.setSectionIndexter(mergeAdapter);
        mIndexBar.setOnSelectedListener(new AlphabetBar.OnLetterSelectedListener()
        {
            @Override
            public void onLetterSelected(int position)
            {
                DitingLogger.logEvent(this, "b_dianping_nova_select_city_list_lite_mc", null, 2);
            }

            @Override
            public void onSelectionCleared()
            {
            }
        });
        listView.setOnItemClickListener(this);
        // Recent cities are read only when hosted by CityListPickerActivity, and the list is
        // reversed in place. In any other host mSelectedCityList stays null and the history
        // category receives null.
        if (getContext() instanceof CityListPickerActivity)
        {
            mSelectedCityList = ((CityListPickerActivity)getContext())
                    .loadCachedCities(SELECT_ALL_CITY);
            Collections.reverse(mSelectedCityList);
            DitingLogger.logEvent(this, "b_dianping_nova_switchcity_recent_lite_mv", null, 1);
        }
        CATEGORY_SELECT_HISTORY_CITY.cities = mSelectedCityList;
        loadFromServer();
        loadNearbyServer();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The default of 0 makes the first resume always refresh. With a last refresh 10 minutes
        // ago nothing happens; at 16 minutes location is forced to refresh and the new time is
        // stored.
        long refreshTime = preferences().getLong("refresh_time", 0);
        long now = System.currentTimeMillis();
        // refresh the location at most once every 15 minutes
        if (now - refreshTime >= 15 * 60 * 1000)
        {
            LiteApplication.instance().locationService().forceRefresh();
            preferences().edit().putLong("refresh_time", now).apply();
        }
    }

    /**
     * Builds the category cells. A missing location becomes a City constructed with false, so the
     * GPS marker stays unless a present location resolves to a foreign city while showTabType is
     * TYPE_DOMESTIC.
     */
    public ArrayList initCityGridAdapterData()
    {
        LocationInfo info = location();
        City gpsCity;
        if (info.isPresent)
        {
            gpsCity = info.city;
        }
        else
        {
            gpsCity = new City(false);
        }
        if (showTabType == TYPE_DOMESTIC && gpsCity.isPresent && gpsCity.isForeign())
        {
            all_city = new Object[]{
                    CATEGORY_SELECT_HISTORY_CITY, CATEGORY_LOCAL_HOT_CITY
            };
        }
        else
        {
            all_city = new Object[]{
                    CityListAdapter.gpsMarker, CATEGORY_SELECT_HISTORY_CITY, CATEGORY_LOCAL_HOT_CITY
            };
        }
        return new ArrayList<Object>(Arrays.asList(all_city));
    }

    public void loadFromServer()
    {
        UpdateCitiesRequest request = new UpdateCitiesRequest();
        // The stored version is sent, and caching is disabled so the update always comes from the
        // server.
        request.version = preferences().getString("citylistversion", cityVersion);
        request.cacheType = CacheType.DISABLED;
        cityListRequest = request.build();
        ((BaseActivity)getActivity()).getMapiService().exec(cityListRequest, cityListRequestHandler);
    }

    public void loadNearbyServer()
    {
        RelatedCitiesRequest request = new RelatedCitiesRequest();
        // Daily caching lets repeat visits reuse the nearby and hot result, keyed on the current
        // city's id.
        request.cacheType = CacheType.DAILY;
        request.cityId = city().id;
        nearbyRequest = request.build();
        ((BaseActivity)getActivity()).getMapiService().exec(nearbyRequest, nearbyRequestHandler);
    }

    /**
     * When the store holds no cities, mCities is left unchanged rather than cleared.
     */
    private void updateLocalCities()
    {
        if (CityStoreManager.getCities().length == 0)
        {
            return;
        }
        getCityFirstCharList(mCities, getDomesticCities());
    }

    /**
     * Inserts a header string whenever getFirstChar changes, so input must already be grouped by
     * that key; cities with keys A, A, B yield ["A", a1, a2, "B", b1]. A null array leaves the
     * list empty.
     */
    public void getCityFirstCharList(ArrayList<Object> cityList, City[] cityListCache)
    {
        cityList.clear();
        if (cityListCache == null)
        {
            return;
        }
        String mFirstLetter = "";
        for (City city : cityListCache)
        {
            if (!city.getFirstChar().equals(mFirstLetter))
            {
                mFirstLetter = city.getFirstChar();
                cityList.add(mFirstLetter);
            }
            cityList.add(city);
        }
    }

    /**
     * Linear scan over the enum codes; true only when the id equals one of them.
     */
    public boolean isChineseSpecialCity(int cityId)
    {
        ChineseSpecialCity[] chineseSpecialCities = ChineseSpecialCity.values();
        for (ChineseSpecialCity c : chineseSpecialCities)
        {
            if (cityId == c.getCode())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps non-foreign cities plus foreign ones whose id is in ChineseSpecialCity, in the store's
     * order, which getCityFirstCharList relies on for grouping.
     */
    protected City[] getDomesticCities()
    {
        ArrayList<City> cities = new ArrayList<City>();
        for (City city : getSortBy1stChar())
        {
            if (!city.isForeign() || isChineseSpecialCity(city.getId()))
            {
                cities.add(city);
            }
        }
        return cities.toArray(new City[cities.size()]);
    }

    protected City[] getSortBy1stChar()
    {
        return CityStoreManager.getAllCities();
    }

    /**
     * Applies the server update to the shared store; updateLocalCities then reads the result back.
     */
    protected void setCities(CityListData cityList)
    {
        CityStoreManager.applyUpdate(cityList);
    }

    @Override
    public void onPreLoad()
    {
    }

    /**
     * Runs after a CityStore load and rebuilds the grouped list from the refreshed store.
     */
    @Override
    public void onAfterLoad()
    {
        updateLocalCities();
        mAdapter.items = mCities;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy()
    {
        // Clearing the request fields makes late responses fail the identity check in both
        // handlers.
        CityStore.clearListener();
        cityListRequest = null;
        nearbyRequest = null;
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
    {
        // Hosts that do not implement ResultCallback get no selection, and nothing is logged.
        if (!(getContext() instanceof ResultCallback))
        {
            return;
        }
        selectedItem = listView.getItemAtPosition(arg2);
        if (selectedItem instanceof City)
        {
            ((ResultCallback)getContext()).onResult(selectedItem);
        }
        // A located city with a non-empty name is returned directly; otherwise a
        // CityListPickerActivity host gets findTitleRoot instead. The event is logged in both
        // cases.
        if (selectedItem == CityListAdapter.gpsMarker)
        {
            LocationInfo gpsLocationCache = location();
            if (gpsLocationCache.isPresent && gpsLocationCache.city != null &&
                    gpsLocationCache.city.isPresent &&
                    !TextUtils.isEmpty(gpsLocationCache.city.name))
            {
                ((ResultCallback)getContext()).onResult(gpsLocationCache.city);
            }
            else if (getContext() instanceof CityListPickerActivity)
            {
                ((CityListPickerActivity)getContext()).findTitleRoot();
            }
            DitingLogger.logEvent(this, "b_dianping_nova_switchcity_reviewpgscity_lite_mc", null, 2);
        }
    }

    @Override
    public void onClick(View v)
    {
        if (!(getContext() instanceof ResultCallback))
        {
            return;
        }
        selectedItem = v.getTag();
        if (selectedItem instanceof City)
        {
            ((ResultCallback)getContext()).onResult(selectedItem);
            DitingLogger.logEvent(this, "b_dianping_nova_siwtchcity_selectcity_lite_mc", null, 2);
        }
    }

    @Override
    public void onLocationChanged(LocationChangeEvent event)
    {
        // The whole merged list is refreshed so the GPS cell reflects the new location.
        mergeAdapter.notifyDataSetChanged();
    }

    MApiRequestHandler cityListRequestHandler = new MApiRequestHandler()
    {
        @Override
        public void onRequestFinish(MApiRequest response, Object result)
        {
            handleCityList(response, (CityListData)result);
        }

        public void handleCityList(MApiRequest<CityListData> response, CityListData result)
        {
            // Only the response for the current request is applied; one that arrives after
            // onDestroy nulled the field is ignored.
            if (response == cityListRequest)
            {
                // The store is updated first so updateLocalCities rebuilds mCities from the new
                // data.
                setCities(result);
                updateLocalCities();
                cityListRequest = null;
                mAdapter.items = mCities;
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onRequestFailed(MApiRequest response, SimpleMsg msg)
        {
            if (response == cityListRequest)
            {
                cityListRequest = null;
            }
        }
    };

    MApiRequestHandler nearbyRequestHandler = new MApiRequestHandler()
    {
        @Override
        public void onRequestFinish(MApiRequest response, Object result)
        {
            handleNearby(response, (ActionConfig)result);
        }

        public void handleNearby(MApiRequest<ActionConfig> response, ActionConfig result)
        {
            if (response == nearbyRequest)
            {
                // Expects relatedCities and hotLocalCities to be non-null. With 7 nearby cities, 7 - 7 %
                // 3 = 6 are kept; with 2, an empty list is stored.
                City[] cities = result.relatedCities;
                // An empty relatedCities leaves both nearby categories with their previous lists.
                if (cities.length > 0)
                {
                    // only complete rows are shown
                    ArrayList<City> nearBys = new ArrayList<City>();
                    for (int i = 0; i < (cities.length - cities.length % CATEGORY_ROW_NUM); i++)
                    {
                        nearBys.add(cities[i]);
                    }

                    // The trimmed list goes to the foreign or domestic nearby category depending
                    // on whether the current city is foreign.
                    if (city().isForeign())
                    {
                        CATEGORY_NEARBY_FOREIGN_CITY.cities = nearBys;
                    }
                    else
                    {
                        CATEGORY_NEARBY_CITY.cities = nearBys;
                    }
                }
                // Hot cities are replaced on every matched response, even when relatedCities is
                // empty.
                CATEGORY_LOCAL_HOT_CITY.cities = new ArrayList<City>(Arrays.asList(result.hotLocalCities));
                hotAdapter.notifyDataSetChanged();
                DitingLogger.logEvent(this, "b_dianping_nova_siwtchcity_hotsuggest_lite_mv", null, 1);
                // Cleared only after a matched response is handled; mismatched responses leave the
                // field alone.
                nearbyRequest = null;
            }
        }

        @Override
        public void onRequestFailed(MApiRequest response, SimpleMsg msg)
        {
            if (response == nearbyRequest)
            {
                nearbyRequest = null;
            }
        }
    };

    /**
     * City ids that getDomesticCities keeps in the domestic list even when isForeign is true.
     */
    enum ChineseSpecialCity
    {
        TAIWAN(340),
        XIANGGANG(341),
        AOMEN(342),
        TAIBEI(2335),
        GAOXIONG(2337),
        KENDING(2406),
        HUALIAN(2336),
        XINBEI(2340),
        TAIZHONG(2341),
        TAOYUAN(2339),
        TAINAN(2338),
        NANTOU(2504),
        JIAYI(3172),
        TAIDONG(3171),
        YILAN(3173),
        XINZHU(3174),
        ALISHAN(2503),
        JILONG(3170),
        ZHANGHUA(3175),
        MIAOLI(3177);

        ChineseSpecialCity(int code)
        {
            this.code = code;
        }

        private int code;

        int getCode()
        {
            return code;
        }
    }
}
