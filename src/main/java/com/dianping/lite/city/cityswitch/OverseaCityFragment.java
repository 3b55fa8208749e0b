/*
 * Shows a two-pane overseas city picker: a left list of continent indexes and a right list whose
 * rows are category headings filled from the selected index. On view creation it starts two loads
 * in parallel: a background read of a bundled continent archive and a network request. The archive
 * result is applied only if no server data is shown yet, while a server response always replaces
 * what is shown. Selecting an index, on load or by click, runs setDetailData, which rewrites the
 * shared static categories and the detail adapter's items before the adapter is notified. Taps are
 * passed to the host context through ResultCallback, or open a continent city screen for some
 * destinations.
 */
package com.dianping.lite.city.cityswitch;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveReader;
import com.dianping.codelog.CodeLog;
import com.dianping.dataservice.mapi.ApiResponse;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.RequestHandler;
import com.dianping.dataservice.mapi.impl.DataDecoder;
import com.dianping.diting.DitingLogger;
import com.dianping.lite.BaseActivity;
import com.dianping.lite.BaseFragment;
import com.dianping.lite.LiteApplication;
import com.dianping.lite.R;
import com.dianping.lite.data.City;
import com.dianping.lite.data.ContinentResponse;
import com.dianping.lite.data.Destination;
import com.dianping.lite.data.DestinationIndex;
import com.dianping.lite.data.LocationInfo;
import com.dianping.lite.requests.RecommendContinentRequest;
import com.dianping.lite.city.location.CityLocationListener;
import com.dianping.lite.city.location.LocationChangeEvent;
import com.dianping.model.SimpleMsg;
import com.dianping.widget.view.NovaListView;
import com.dianping.widget.view.NovaRelativeLayout;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class OverseaCityFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, CityLocationListener {

    private static final String TAG = "OverseaCityFragment";

    private static final int LOAD_LOCAL_CITY = 1;

    protected static final String SELECT_FOREIGN_CITY = "select_foreign_city";

    public static final int START_OVERSEA_ACTIVITY = 300;
    /**
     * Continents parsed from the bundled raw archive on a worker thread; ContinentHandler reads
     * them on the main thread.
     */
    private DestinationIndex[] localContinents;
    /**
     * Pending continent request, non-null only while one is in flight. While it is set,
     * sendContinentReq does nothing and onDestroy aborts it.
     */
    private ApiResponse mContinentReq;
    public int source = 0;
    private NovaListView indexList;
    private NovaListView detailList;
    private BaseAdapter indexAdapter;
    private CityListAdapter detailAdapter;
    /**
     * Continent indexes shown in the left list, from the server or else from the local archive;
     * null until one of them arrives.
     */
    private DestinationIndex[] mContinents;
    /**
     * Selected row of the left list; getView highlights it, and setDetailData is given mContinents
     * at this position.
     */
    private int currentIndexPosition;
    private ContinentHandler mHandler;
    /**
     * History entries loaded from the host activity's cache under SELECT_FOREIGN_CITY and then
     * reversed; they become the history category's cities.
     */
    private ArrayList<City> mSelectedCityList;

    /**
     * The categories are static, so all instances of this fragment share them, and setDetailData
     * overwrites their titles, actions, subtitles and cities on each selection.
     */
    private static CityCategory CATEGORY_ALL_CITY = new CityCategory("全部国家", -1, "continent_country", 3);
    private static CityCategory CATEGORY_HOT_CITY = new CityCategory("热门目的地", 12, "select_city_nearby", 1);
    private static CityCategory CATEGORY_HISTORY_CITY = new CityCategory("最近访问", 4, "select_city_recent", 2);
    private static CityCategory CATEGORY_HONGKONG_CITY = new CityCategory("中国香港", -1, "", -1);
    private static CityCategory CATEGORY_MACAU_CITY = new CityCategory("中国澳门", -1, "", -1);
    private static CityCategory CATEGORY_TAIWAN_CITY = new CityCategory("中国台湾", -1, "", -1);
    /**
     * Row sets for the detail list: SUGGEST_CITY for index item 0, HMT_CITY for item 10,
     * CONTINENT_CITY for any other index.
     */
    private static Object[] SUGGEST_CITY = new Object[]{CityListAdapter.gpsMarker, CATEGORY_HISTORY_CITY, CATEGORY_HOT_CITY};
    private static Object[] CONTINENT_CITY = new Object[]{CATEGORY_HOT_CITY, CATEGORY_ALL_CITY};
    private static Object[] HMT_CITY = new Object[]{CATEGORY_HOT_CITY, CATEGORY_HONGKONG_CITY, CATEGORY_MACAU_CITY, CATEGORY_TAIWAN_CITY};
    private Object[] cityList = SUGGEST_CITY;

    /**
     * Picks the row set for the index and fills the shared categories. For itemId 10,
     * gatDestinations are split by gatCityId: 341, 342 and 340 go to the Hong Kong, Macau and
     * Taiwan categories, and others are dropped. The hot and all-country categories are filled for
     * every index; e.g. 5 hotDestinations and 20 countries give subtitles "5个" and "20个". Callers
     * notify detailAdapter afterwards.
     */
    private void setDetailData(DestinationIndex index) {
        if (index.itemId == 0) {
            cityList = SUGGEST_CITY;
            // The hot category title depends on whether the current city is local. The action is
            // reset here because the continent branch replaces it.
            if (city().isLocalCity()) {
                CATEGORY_HOT_CITY.title = "附近热门目的地";
            } else {
                CATEGORY_HOT_CITY.title = "热门目的地";
            }
            CATEGORY_HOT_CITY.action = "select_city_nearby";
        } else if (index.itemId == 10) {
            cityList = HMT_CITY;
            Destination[] destinations = index.gatDestinations;
            ArrayList<Destination> hkCity = new ArrayList<Destination>();
            ArrayList<Destination> mcCity = new ArrayList<Destination>();
            ArrayList<Destination> tcCity = new ArrayList<Destination>();
            for (Destination d : destinations) {
                if (341 == d.gatCityId) {
                    hkCity.add(d);
                } else if (342 == d.gatCityId) {
                    mcCity.add(d);
                } else if (340 == d.gatCityId) {
                    tcCity.add(d);
                }
            }
            CATEGORY_HONGKONG_CITY.subtitle = hkCity.size() + "个";
            CATEGORY_MACAU_CITY.subtitle = mcCity.size() + "个";
            CATEGORY_TAIWAN_CITY.subtitle = tcCity.size() + "个";
            CATEGORY_HONGKONG_CITY.cities = hkCity;
            CATEGORY_MACAU_CITY.cities = mcCity;
            CATEGORY_TAIWAN_CITY.cities = tcCity;
            CATEGORY_HOT_CITY.title = "热门目的地";
        } else {
            cityList = CONTINENT_CITY;
            CATEGORY_HOT_CITY.action = "continent_hotcity";
            CATEGORY_HOT_CITY.title = "热门目的地";
        }
        CATEGORY_HOT_CITY.subtitle = index.hotDestinations.length + "个";
        CATEGORY_ALL_CITY.subtitle = index.countries.length + "个";
        CATEGORY_HOT_CITY.cities = new ArrayList<>(Arrays.asList(index.hotDestinations));
        CATEGORY_ALL_CITY.cities = new ArrayList<>(Arrays.asList(index.countries));
        // The row array is copied into a new list, so the adapter does not hold the static array
        // itself.
        detailAdapter.items = new ArrayList<>(Arrays.asList(cityList));
    }

    /*
    mapi返回数据
     */
    private RequestHandler<ContinentResponse> continentReqHandler = new RequestHandler<ContinentResponse>() {

        @Override
        public void onRequestFinish(ApiResponse<ContinentResponse> apiRequest, ContinentResponse responseObject) {
            handleContinentResponse(apiRequest, responseObject);
        }

        // Clears the pending marker first, so a later sendContinentReq can run. An empty
        // continents array leaves the current display, possibly local data, untouched.
        public void handleContinentResponse(ApiResponse<ContinentResponse> response, ContinentResponse responseObject) {
            mContinentReq = null;
            if (responseObject.continents.length > 0) {
                mContinents = responseObject.continents;
                // Each non-empty response resets the selection to the first index.
                currentIndexPosition = 0;
                indexAdapter.notifyDataSetChanged();
                setDetailData(mContinents[currentIndexPosition]);
                detailAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onRequestFailed(ApiResponse<ContinentResponse> apiRequest, SimpleMsg msg) {
            // On failure only the marker is cleared; whatever local data is shown stays.
            mContinentReq = null;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.city_oversea_layout,
                container, false);
        indexList = (NovaListView) root.findViewById(R.id.index_list);
        detailList = (NovaListView) root.findViewById(R.id.detail_list);
        indexList.setBackgroundColor(getResources().getColor(R.color.main_slight_grey));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        indexAdapter = new ContinentAdapter();
        indexList.setAdapter(indexAdapter);
        indexList.setOnItemClickListener(this);

        detailAdapter = new CityListAdapter((BaseActivity) getContext(), 1);
        detailList.setAdapter(detailAdapter);
        detailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are ignored unless the host context implements ResultCallback.
                if (!(getContext() instanceof ResultCallback)) {
                    return;
                }
                Object obj = detailList.getItemAtPosition(position);
                if (obj instanceof City) {
                    ((ResultCallback) getContext()).onResult(obj);
                }
                // The GPS marker row returns the located city only when it is foreign and has a
                // name; otherwise the activity's findTitleRoot is called.
                if (obj == CityListAdapter.gpsMarker) {
                    LocationInfo location = location();
                    if (location == null || location.city == null || !location.city.isForeign || TextUtils.isEmpty(location.city.name)) {
                        ((CityListPickerActivity) getContext()).findTitleRoot();
                    } else {
                        ((ResultCallback) getContext()).onResult(location.city);
                    }
                }
            }
        });
        detailAdapter.retryListener = this;
        if (getContext() instanceof CityListPickerActivity) {
            // Only a CityListPickerActivity host supplies cached history; with another host
            // mSelectedCityList, and so the history category's cities, stay null.
            mSelectedCityList = ((CityListPickerActivity) getContext()).loadCachedCities(SELECT_FOREIGN_CITY);
            Collections.reverse(mSelectedCityList);
        }
        CATEGORY_HISTORY_CITY.cities = mSelectedCityList;
        // The handler must exist before getContinentFromLocal starts, because its worker thread
        // posts to it. Created here, on the main thread, it handles messages there.
        mHandler = new ContinentHandler(this);
        getContinentFromLocal();
        // Both loads run at once. Whichever fills mContinents first, a later non-empty server
        // response still replaces it.
        sendContinentReq();
    }

    class ContinentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Null and empty both give zero rows, so the left list is blank until continents load.
            if (null == mContinents) {
                return 0;
            } else {
                if (mContinents.length == 0) {
                    return 0;
                }
                return mContinents.length;
            }
        }

        @Override
        public Object getItem(int position) {
            return mContinents[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View result = convertView;
            if (result == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                result = inflater.inflate(R.layout.city_oversea_continent_list_item, parent, false);
            }
            TextView name = (TextView) result.findViewById(R.id.continent_name);
            TextView tag = (TextView) result.findViewById(R.id.continent_tag);
            name.setText(((DestinationIndex) getItem(position)).title);
            if (TextUtils.isEmpty(((DestinationIndex) getItem(position)).tag)) {
                tag.setVisibility(View.GONE);
            } else {
                tag.setText(((DestinationIndex) getItem(position)).tag);
                tag.setVisibility(View.VISIBLE);
            }

            // The selected index gets a white background and orange name; every other row gets a
            // transparent background and gray name.
            if (position == currentIndexPosition) {
                result.setBackgroundColor(getResources().getColor(R.color.white));
                name.setTextColor(getResources().getColor(R.color.main_normal_orange));
            } else {
                result.setBackgroundColor(getResources().getColor(R.color.transparent));
                name.setTextColor(getResources().getColor(R.color.deep_gray));
            }

            ((NovaRelativeLayout) result).setGAString("continent", ((DestinationIndex) getItem(position)).title);
            return result;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Aborts a pending request together with its handler before the fragment goes away, then
        // clears the marker.
        if (mContinentReq != null) {
            LiteApplication.instance().mapiService().abort(mContinentReq, continentReqHandler, true);
            mContinentReq = null;
        }
        super.onDestroy();
    }

    /**
     * Static, and holds the fragment only through a weak reference, so a queued message does not
     * keep the fragment alive. If the fragment has been collected, the message does nothing.
     */
    private static class ContinentHandler extends Handler {
        WeakReference<OverseaCityFragment> fragmentRef;

        public ContinentHandler(
                OverseaCityFragment mainFragment) {
            fragmentRef = new WeakReference<OverseaCityFragment>(mainFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            OverseaCityFragment mainFragment = fragmentRef.get();
            // Local continents are applied only if they are present and non-empty and no server
            // data is shown, so a server response that arrived first is not overwritten.
            if (msg.what == LOAD_LOCAL_CITY
                    && mainFragment != null
                    && mainFragment.localContinents != null
                    && mainFragment.localContinents.length > 0
                    && (mainFragment.mContinents == null || mainFragment.mContinents.length <= 0)) {
                mainFragment.mContinents = mainFragment.localContinents;
                mainFragment.currentIndexPosition = 0;
                mainFragment.indexAdapter.notifyDataSetChanged();
                mainFragment.setDetailData(mainFragment.mContinents[mainFragment.currentIndexPosition]);
                mainFragment.detailAdapter.notifyDataSetChanged();
            }
        }
    }

    private void sendContinentReq() {
        // At most one continent request is in flight at a time.
        if (mContinentReq != null) {
            return;
        }
        RecommendContinentRequest req = new RecommendContinentRequest();
        // Caching is disabled, so each call fetches fresh data; the request carries the current
        // city's id.
        req.cacheType = CacheType.DISABLED;
        req.cityId = LiteApplication.instance().cityConfig().getCity().id;
        mContinentReq = req.build();
        LiteApplication.instance().mapiService().exec(mContinentReq, continentReqHandler);
    }

    /**
     * Reads the raw continents resource on a new thread, decodes it with DataDecoder, parses a
     * ContinentResponse into localContinents, and posts LOAD_LOCAL_CITY. If data is null after the
     * read, the message is still posted with localContinents unset, and the handler then ignores
     * it. A parse failure is logged and posts nothing.
     */
    public void getContinentFromLocal() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] data = null;
                try {
                    InputStream is = getContext().getResources().openRawResource(R.raw.continents);
                    data = new byte[is.available()];
                    is.read(data);
                    data = DataDecoder.decode(data);
                    is.close();
                } catch (Exception e) {
                }
                if (data == null) {
                    mHandler.sendEmptyMessage(LOAD_LOCAL_CITY);
                    return;
                }

                ArchiveReader reader = new ArchiveReader(data);
                try {
                    ContinentResponse resp = reader.readObject().decode(
                            ContinentResponse.DECODER);
                    localContinents = resp.continents;
                    mHandler.sendEmptyMessage(LOAD_LOCAL_CITY);
                } catch (ArchiveException e) {
                    String msg = "loadFromFile failed::" + e.toString();
                    CodeLog.error(OverseaCityFragment.class, msg);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A click in the left list makes that index current, redraws the highlight and rebuilds
        // the detail rows.
        currentIndexPosition = position;
        indexAdapter.notifyDataSetChanged();
        setDetailData(mContinents[currentIndexPosition]);
        detailAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLocationChanged(LocationChangeEvent event) {
        // Only redraws the detail list; no data is reloaded.
        detailAdapter.notifyDataSetChanged();
    }

    /**
     * Acts on the clicked view's tag, as OverseaCityGridLayout sets it on its cells. A City is
     * returned as is. A Destination of type 1 or less becomes a new City(true) with its id and
     * name. A larger type opens the continent city screen with cityid and title extras, using
     * request code START_OVERSEA_ACTIVITY. A String tag calls findTitleRoot.
     */
    @Override
    public void onClick(View v) {
        if (!(getContext() instanceof ResultCallback)) {
            return;
        }
        Object obj = v.getTag();
        if (obj instanceof City) {
            ((ResultCallback) getContext()).onResult(obj);
        } else if (obj instanceof Destination) {
            Destination city = ((Destination) obj);
            if (city.type <= 1) {
                City re = new City(true);
                re.id = city.cityId;
                re.name = city.name;
                ((ResultCallback) getContext()).onResult(re);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("dplite://continentcity"));
                intent.putExtra("cityid", ((Destination) obj).cityId);
                intent.putExtra("title", ((Destination) obj).name);
                getActivity().startActivityForResult(intent, START_OVERSEA_ACTIVITY);
            }
            // Destination taps of either kind are logged here.
            DitingLogger.logEvent(OverseaCityFragment.this, "b_dianping_nova_switchcity_overseas_selectcity_lite_mc", null, 2);
        } else if (obj instanceof String) {
            ((CityListPickerActivity) getContext()).findTitleRoot();
        }
    }
}
