/*
 * Runs the app's locate pipeline as a singleton Handler. startLocating restarts the
 * newest-strategy location loader and arms a timeout message. A loaded fix is converted from Mars
 * to GPS coordinates, announced, and sent with a Wi-Fi fingerprint string to a reverse-geocode
 * (RGC) endpoint. The response is matched against the single in-flight request, a failure is
 * retried once from the last fix's extras, and the outcome is posted as a message. handleMessage
 * then notifies the registered LocationCallbacks on the thread whose Looper the Handler bound to,
 * which is the thread that first called getInstance.
 */
package com.dianping.lite.city.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.dianping.net.http.form.NameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.ResponseListener;
import com.dianping.dataservice.mapi.ApiResponse;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiFormBody;
import com.dianping.dataservice.mapi.MApiRequestFactory;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.DataRequest;
import com.dianping.dataservice.Response2;
import com.dianping.lite.LiteApplication;
import com.dianping.lite.city.api.LocationCallback;
import com.dianping.lite.city.api.LocationRequester;
import com.dianping.lite.city.api.MarsLocationListener;
import com.dianping.lite.init.AppEnvironment;
import com.dianping.lite.service.DpIdManager;
import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.NetworkInterceptor;
import com.dianping.nvnetwork.NetworkResponse;
import com.dianping.nvnetwork.Request;
import com.dianping.util.Logger;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.LocationLoaderFactoryImpl;
import com.meituan.android.common.locate.MasterLocator;
import com.meituan.android.common.locate.MasterLocatorFactoryImpl;
import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.loader.LoadConfigImpl;
import com.meituan.android.common.locate.util.LocationUtils;
import com.sankuai.meituan.retrofit2.HttpUrl;
import com.sankuai.meituan.retrofit2.callfactory.nvnetwork.NVNetworkCallFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * The location provider of the city module.
 */
public class CityLocator extends Handler implements Loader.OnLoadCompleteListener, ResponseListener, LocationRequester{
    // Notify that locating timed out
    private static final int TIMEOUT_LOCATE = 1005;
    // Notify the listeners that the location is changed
    private static final int MSG_LOCATION_CHANGED = 1001;
    // Notify the listeners that failed to get the current location
    private static final int MSG_LOCATE_FAILED = 1002;
    // Notify the listeners that the rgc result is ready
    private static final int MSG_RGC_RESULT = 1003;
    // Notify the listeners that failed to rgc
    private static final int MSG_RGC_FAILED = 1004;

    /**
     * This is the number of retries after an RGC failure. retryOrFail retries while the
     * incremented count is at most 1, so the first failure retries once and the second one reports
     * failure.
     */
    private static final int RGC_RETRY = 1;

    private static CityLocator instance;

    private long locateStartTime;
    /**
     * Holds the most recent fix from either loader, and retryOrFail reads its extras. It is
     * cleared on locate failure and after every final RGC outcome, so an old fix is not retried.
     */
    private MtLocation lastLocation;
    private Loader<MtLocation> newestLoader;
    private Loader<MtLocation> instantLoader;
    private int rgcRetryCount;
    /**
     * Only this RGC call counts as current. Responses are compared with it by identity, and it is
     * set to null once handled or aborted.
     */
    private ApiResponse rgcRequest;
    private DPObject rgcResult;
    private MApiService mapiService;
    /**
     * Callbacks are only added; this class has no way to remove one.
     */
    private List<LocationCallback> listeners;
    private MarsLocationListener locationCallback;
    public LocationLoaderFactory locationLoaderFactory;
    private Context context;
    private SharedPreferences sharedPreferences;

    /**
     * The first DefaultHttpClient only supplies default params and the scheme registry. The
     * returned client uses a ThreadSafeClientConnManager so requests from several threads can
     * share it, and it carries the HeaderInterceptor.
     */
    public DefaultHttpClient createHttpClient() {
        DefaultHttpClient defaultHttpClient = new DefaultHttpClient();

        final ClientConnectionManager connectionManager = defaultHttpClient
                .getConnectionManager();
        final HttpParams params = defaultHttpClient.getParams();

        //create a new one with our params
        DefaultHttpClient defaultHttpClientNew = new DefaultHttpClient(
                new ThreadSafeClientConnManager(params,
                        connectionManager.getSchemeRegistry()), params);
        defaultHttpClientNew.addRequestInterceptor(new HeaderInterceptor());
        return defaultHttpClientNew;
    }


    /**
     * Private, so getInstance is the only way to get one. It wires the API service, a location
     * engine built with an HTTP client and a network call factory, and two loaders that both
     * report to this object.
     */
    private CityLocator() {
        mapiService = (MApiService) LiteApplication.instance().getService("mapi");
        this.listeners = new ArrayList<LocationCallback>();
        final NVDefaultNetworkService.Builder networkServiceBuilder = new NVDefaultNetworkService.Builder(LiteApplication.instance())
                .addInterceptor(new NetworkInterceptor() {
                    @Override
                    public NetworkResponse intercept(Chain chain) {
                        Request request = chain.request();
                        if (request != null && DpIdManager.getInstance().getCachedDpid() != null) {
                            Request newRequest = request.newBuilder().addHeaders("pragma-dpid", DpIdManager.getInstance().getCachedDpid()).build();
                            HttpUrl.Builder builder = HttpUrl.parse(newRequest.url()).newBuilder();
                            HttpUrl url = builder.build();
                            newRequest = newRequest.newBuilder().url(url.toString()).build();
                            return chain.proceed(newRequest);
                        }
                        return chain.proceed(request);
                    }
                });
        com.meituan.android.common.locate.MasterLocator masterLocator = new MasterLocatorFactoryImpl().createMasterLocator(LiteApplication.instance(),
                createHttpClient(), NVNetworkCallFactory.create(networkServiceBuilder.build()), "YOUR_LOCATE_AUTH_KEY");
        locationLoaderFactory = new LocationLoaderFactoryImpl(masterLocator);
        LoadConfigImpl prodInfoImpl = new LoadConfigImpl();
        // This is a loader-level timeout in milliseconds. It is separate from the Handler timeout,
        // which startLocating defaults to 16000 ms.
        prodInfoImpl.set("locationTimeout", "15000");
        newestLoader = locationLoaderFactory.createMtLocationLoader(LiteApplication.instance(), LocationLoaderFactory.LoadStrategy.newest, prodInfoImpl);
        // Listener ids 101 and 102 differ, but onLocationLoaded tells the loaders apart by
        // comparing the loader objects.
        newestLoader.registerListener(101, this);
        instantLoader = locationLoaderFactory.createMtLocationLoader(LiteApplication.instance(), LocationLoaderFactory.LoadStrategy.instant, prodInfoImpl);
        instantLoader.registerListener(102, this);
        this.context = LiteApplication.instance().getBaseContext();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static CityLocator getInstance() {
        if (instance == null) {
            instance = new CityLocator();
        }
        return instance;
    }

    @Override
    public boolean addListener(LocationCallback callback) {
        return listeners.add(callback);
    }

    @Override
    public void startLocating(long maxLocateElapse) {
        // A zero or negative limit, which CityLocationProvider passes by default, becomes 16000
        // ms.
        if (maxLocateElapse <= 0) {
            maxLocateElapse = 16000;
        }
        newestLoader.stopLoading();
        locateStartTime = SystemClock.elapsedRealtime();
        newestLoader.startLoading();
        // Replacing the pending timeout means only the latest run's deadline can fire.
        removeMessages(TIMEOUT_LOCATE);
        sendEmptyMessageDelayed(TIMEOUT_LOCATE, maxLocateElapse);
    }

    @Override
    public void stopLocating() {
        newestLoader.stopLoading();
        removeMessages(TIMEOUT_LOCATE);
        // An in-flight reverse geocode is aborted and forgotten, so a late response no longer
        // matches rgcRequest.
        if (rgcRequest != null && mapiService != null) {
            mapiService.abort(rgcRequest, this, true);
            rgcRequest = null;
        }
    }

    @Override
    public void onLoadComplete(Loader loader, Object data) {
        onLocationLoaded(loader, (MtLocation) data);
    }

    public void onLocationLoaded(Loader<MtLocation> loader, MtLocation mtLocation) {
        // Only the newest loader drives the locate flow and its timeout. The instant loader just
        // refreshes lastLocation and feeds the Mars listener when one is set.
        if (loader == newestLoader) {
            removeMessages(TIMEOUT_LOCATE);
            if (mtLocation == null) {
                onLocateFailed("can't get current location");
            } else {
                String msg = "LocationStatusCode:" + mtLocation.getStatusCode() + " Fingerprint:" + LocationUtils.getKeyInfoFingerprint(context);
                double[] latlng = LocationUtils.mars2gps(new double[]{mtLocation.getLatitude(), mtLocation.getLongitude()});
                // A converted (0, 0) is treated as no fix and reported as a locate failure.
                if (latlng[0] == 0 && latlng[1] == 0) {
                    onLocateFailed("gps coordinate is invalid");
                } else  {
                    handleLocation(mtLocation);
                }
            }
        } else if (loader == instantLoader) {
            if (mtLocation != null) {
                double[] latlng = LocationUtils.mars2gps(new double[]{mtLocation.getLatitude(), mtLocation.getLongitude()});
                lastLocation = mtLocation;
                // The same (0, 0) rule applies, but an instant fix is stored in lastLocation
                // before the check, even when it is rejected.
                if (latlng[0] != 0 || latlng[1] != 0) {
                    if (locationCallback != null) {
                        locationCallback.onMarsLocation(mtLocation, latlng[0], latlng[1]);
                    }
                }
            }
        }
    }

    private void handleLocation(MtLocation mtLocation) {
        lastLocation = mtLocation;
        double[] latlng = LocationUtils.mars2gps(new double[]{mtLocation.getLatitude(), mtLocation.getLongitude()});
        // The change is posted, not called, so listeners get the raw fix on the Handler thread,
        // while the RGC request below is sent straight away.
        sendEmptyMessage(MSG_LOCATION_CHANGED);
        String st = "";
        Bundle bundle = mtLocation.getExtras();
        if (bundle != null) {
            // In the extras, the connected network is stored under connectWifi and the scan list
            // under wifiInfo; both feed buildWifiParam.
            WifiInfo wifiInfo = (WifiInfo) bundle.getParcelable("connectWifi");
            List<ScanResult> scanResultList = bundle.getParcelableArrayList("wifiInfo");
            st = buildWifiParam(wifiInfo, scanResultList);
            // Passing -1 as reverseGeoType leaves maptype out of the request.
            requestReverseGeocodeWithExtras(latlng[0], latlng[1], (int)mtLocation.getAccuracy(), mtLocation.getProvider(), -1, st, bundle);
        }else {
            requestReverseGeocodeWithExtras(latlng[0], latlng[1], (int)mtLocation.getAccuracy(), mtLocation.getProvider(), -1, "", null);
        }
    }

    public void requestReverseGeocode(double lat, double lng, int accuracy,
                                      String mtPb, int reverseGeoType, String wifi) {
        requestReverseGeocodeWithExtras(lat, lng, accuracy, mtPb, reverseGeoType, wifi, null);
    }

    private void requestReverseGeocodeWithExtras(double lat, double lng, int accuracy, String mtPb,
                                                 int reverseGeoType, String wifi, Bundle bundle) {
        // Stays 0 when the current city cannot be read, and sendRgcRequest then omits the city
        // field.
        int cityId = 0;
        try {
            cityId = LiteApplication.instance().city().id;
        } catch (Throwable e){
            Logger.error(e.toString());
        }
            if (AppEnvironment.isDebug()) {
                // 开发环境下则使用海外位置服务存储的 lat 和 lng
                try {
                    sharedPreferences = context.getSharedPreferences("DP_OVERSEA_SP", Context.MODE_PRIVATE);
                    String cacheLat = sharedPreferences.getString("overseaMockLat", "");
                    String cacheLng = sharedPreferences.getString("overseaMockLng", "");

                    // Each stored value overrides only its own coordinate. If the latitude fails
                    // to parse, the exception also skips the longitude override.
                    if (!TextUtils.isEmpty(cacheLat)){
                        lat =  Double.parseDouble(cacheLat);
                    }
                    if (!TextUtils.isEmpty(cacheLng)){
                        lng = Double.parseDouble(cacheLng);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        sendRgcRequest(cityId, lat, lng, accuracy, mtPb, reverseGeoType, wifi, bundle);
    }

    private void sendRgcRequest(int cityId, double lat, double lng, int accuracy, String mtPb,
                                int reverseGeoType, String wifi, Bundle bundle) {
        if (mapiService == null) {
            return;
        }
        // Only one RGC call is kept in flight: the previous one is aborted before a new one
        // replaces rgcRequest.
        if (rgcRequest != null) {
            mapiService.abort(rgcRequest, this, true);
            rgcRequest = null;
        }
        Uri.Builder buildUpon = Uri.parse("https://l.api.example/rgc.bin").buildUpon();
        buildUpon.appendQueryParameter("impl", String.valueOf(286));
        List<NameValuePair> loc = new ArrayList<NameValuePair>();
        if (cityId != 0) {
            try {
                loc.add(new NameValuePair("city", String.valueOf(cityId)));
            } catch (Throwable e) {
                Logger.error(e.toString());
            }
        }
        try {
            buildUpon.appendQueryParameter("debug", AppEnvironment.isDebug() ? "1" : "0");
        } catch (Throwable e) {
            Logger.error(e.toString());
        }
        loc.add(new NameValuePair("lat", String.valueOf(lat)));
        loc.add(new NameValuePair("lng", String.valueOf(lng)));
        loc.add(new NameValuePair("accuracy", String.valueOf(accuracy)));
        loc.add(new NameValuePair("source", mtPb));
        if (bundle != null) {
            // Bundle.getString gives null for an absent key, so a missing mall field is sent as a
            // pair with a null value.
            loc.add(new NameValuePair("from", bundle.getString("from")));
            loc.add(new NameValuePair("mallid", bundle.getString("id")));
            loc.add(new NameValuePair("mallname", bundle.getString("name")));
            loc.add(new NameValuePair("mallweight", bundle.getString("weight")));
            loc.add(new NameValuePair("malltype", bundle.getString("malltype")));
            loc.add(new NameValuePair("mallfloor", bundle.getString("floor")));
        }
        if (reverseGeoType >= 0) {
            loc.add(new NameValuePair("maptype", String.valueOf(reverseGeoType)));
        }
        // Always sent, possibly as an empty string when there were no extras or no usable
        // networks.
        loc.add(new NameValuePair("wifi", wifi));
        // Caching is disabled, so every lookup goes to the server.
        rgcRequest = new MApiRequestFactory<>(buildUpon.build().toString(), "POST", new MApiFormBody(loc), CacheType.DISABLED, false, null);
        mapiService.exec(rgcRequest, this);
    }

    @Override
    public void onRequestFailed(DataRequest dataRequest, Response2 response) {
        onRgcFailure((ApiResponse) dataRequest, (MApiResponse) response);
    }

    @Override
    public void onRequestFinish(DataRequest dataRequest, Response2 response) {
        onRgcSuccess((ApiResponse) dataRequest, (MApiResponse) response);
    }

    public void onRgcSuccess(ApiResponse requset, MApiResponse result) {
        // A result that is not a DPObject is passed on as null, and onRgcResult reports that as an
        // RGC failure.
        Object obj = result.getResult();
        DPObject dpObject;
        if (obj instanceof DPObject) {
            dpObject = (DPObject) obj;
        } else {
            dpObject = null;
        }
        // A response for any request other than rgcRequest is treated as a failure and goes
        // through retryOrFail.
        if (requset == rgcRequest) {
            onRgcResult(dpObject);
        } else {
            retryOrFail("request is not match");
        }
    }

    public void onRgcFailure(ApiResponse requset, MApiResponse result) {
        String reason = result.getError().toString();
        if (requset == rgcRequest) {
            retryOrFail(reason);
        } else {
            retryOrFail("request is not match");
        }
    }

    private void onLocateFailed(String reason) {
        lastLocation = null;
        sendEmptyMessage(MSG_LOCATE_FAILED);
    }

    /**
     * Every final outcome resets the retry count and clears lastLocation. A result counts as
     * success only when it has an Address object.
     */
    private void onRgcResult(DPObject result) {
        rgcRequest = null;
        rgcRetryCount = 0;
        lastLocation = null;
        if (result == null) {
            Logger.warn("no rgc result");
            sendEmptyMessage(MSG_RGC_FAILED);
        } else if (result.getObject("Address") == null) {
            Logger.warn("no rgc addr result");
            sendEmptyMessage(MSG_RGC_FAILED);
        } else {
            rgcResult = result;
            sendEmptyMessage(MSG_RGC_RESULT);
        }
    }

    private void retryOrFail(String reason) {
        Logger.warn("dp rgc fail, reason: " + reason);
        this.rgcRequest = null;
        rgcRetryCount++;
        // Example: the first failure makes the count 1, which is not above RGC_RETRY, so with
        // extras present the request is sent again. A second failure makes it 2 and sends
        // MSG_RGC_FAILED. A missing fix or missing extras fail at once.
        if (rgcRetryCount > RGC_RETRY || lastLocation == null || lastLocation.getExtras() == null) {
            rgcRetryCount = 0;
            lastLocation = null;
            sendEmptyMessage(MSG_RGC_FAILED);
        } else {

            Logger.debug("dp rgc retry " + rgcRetryCount + "/" + 1);
            Bundle extras = lastLocation.getExtras();
            WifiInfo wifiInfo = (WifiInfo) extras.getParcelable("connectWifi");
            List<ScanResult> scanResultList = extras.getParcelableArrayList("wifiInfo");
            String buildWifiParam = buildWifiParam(wifiInfo, scanResultList);
            // The retry uses the gpslat and gpslng extras instead of converting the fix's
            // coordinates. It passes no bundle, so the mall fields are dropped, and it omits
            // maptype.
            requestReverseGeocode(extras.getDouble("gpslat"), extras.getDouble("gpslng"),
                    (int) lastLocation.getAccuracy(), lastLocation.getProvider(), -1, buildWifiParam);
        }
    }

    //将事件通知给各个监听者
    private void notifyLocationChanged() {
        for (LocationCallback locationCallback : listeners) {
            locationCallback.onMtLocation(lastLocation);
        }
    }

    private void notifyRgcResult() {
        for (LocationCallback locationCallback : listeners) {
            locationCallback.onRgcResult(rgcResult);
        }
    }

    private void notifyLocateFailed() {
        for (LocationCallback locationCallback : listeners) {
            locationCallback.onLocateFailed();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // RGC failures reach callbacks as plain locate failures, so callbacks cannot tell the two
        // apart.
        switch (msg.what) {
            case MSG_LOCATION_CHANGED:
                notifyLocationChanged();
                break;
            case MSG_LOCATE_FAILED:
                notifyLocateFailed();
                break;
            case MSG_RGC_FAILED:
                notifyLocateFailed();
                break;
            case MSG_RGC_RESULT:
                notifyRgcResult();
                break;
            case TIMEOUT_LOCATE:
                // The timeout stops the loader and any RGC call, then posts MSG_LOCATE_FAILED,
                // which reaches callbacks on a later pass through this method.
                stopLocating();
                onLocateFailed("mt locate timeout");
                break;
        }
    }

    /**
     * Builds 'SSID,BSSID,rssi' for the connected network, then adds '|' plus one entry per scan
     * result. Inside SSIDs, '|' becomes '-' and ',' becomes '_' so the separators stay
     * unambiguous. Example: connected Home at -50, plus scans of Cafe at -70 and of Home's own
     * BSSID, gives 'Home,b1,-50|Cafe,b2,-70'.
     */
    private String buildWifiParam(WifiInfo connectWifi, List<ScanResult> wifiList) {
        String str = "";
        String connectBssid = "";
        if (connectWifi != null) {
            if (!TextUtils.isEmpty(connectWifi.getSSID())) {
                str = String.format("%s,%s,%d", new Object[]{connectWifi.getSSID().replace("|", "-").replace(",", "_"), connectWifi.getBSSID(), connectWifi.getRssi()});
            }
            // The BSSID is kept even when the SSID is empty, so the connected network is still
            // skipped in the scan list.
            if (connectWifi.getBSSID() != null) {
                connectBssid = connectWifi.getBSSID();
            }
        }
        if (wifiList == null) {
            return str;
        }
        int N = wifiList.size();
        // Only the first 10 list entries are examined, and skipped or null entries still count
        // toward the 10. Without a connected SSID the string starts with '|'.
        for (int index = 0; index < N && index < 10; index++) {
            ScanResult wifiInfo = wifiList.get(index);
            if (wifiInfo != null && !connectBssid.equals(wifiInfo.BSSID)) {
                str = String.format("%s|%s", new Object[]{str, formatScanResult(wifiInfo)});
            }
        }
        return str;
    }

    /**
     * format the wifi info of the current location
     */
    private String formatScanResult(ScanResult wifi) {
        // An empty SSID gives an empty entry, which still adds a bare '|' to the output.
        if (TextUtils.isEmpty(wifi.SSID)) {
            return "";
        }
        return String.format("%s,%s,%d", new Object[]{wifi.SSID.replace("|", "-").replace(",", "_"), wifi.BSSID, wifi.level});
    }
}
