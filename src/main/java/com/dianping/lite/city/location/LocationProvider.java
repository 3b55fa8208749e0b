/*
 * Adapts a locator library to the LocationLoader interface. The constructor wires a MasterLocator
 * to two network stacks: an NV network service whose interceptor adds the dpid header, and an
 * HttpClient that uses HeaderInterceptor. It then creates one location loader and registers a
 * listener that turns each result into a callback call. startLocating stores the callback and
 * starts the loader. stopLocating clears the callback and stops the loader, and the same loader
 * serves later starts.
 */
package com.dianping.lite.city.location;

import android.location.Location;
import android.os.Process;
import android.support.v4.content.Loader;

import com.dianping.lite.LiteApplication;
import com.dianping.lite.service.DpIdManager;
import com.dianping.nvnetwork.Interceptor;
import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.NetworkResponse;
import com.dianping.nvnetwork.Request;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.LocationLoaderFactoryImpl;
import com.meituan.android.common.locate.MasterLocator;
import com.meituan.android.common.locate.MasterLocatorFactoryImpl;
import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.loader.LoadConfigImpl;
import com.meituan.mmp.lib.map.LocationCallback;
import com.meituan.mmp.lib.map.LocationLoader;
import com.meituan.mmp.lib.util.PermissionUtils;
import com.meituan.mmp.main.MMPEnvHelper;
import com.sankuai.meituan.retrofit2.HttpUrl;
import com.sankuai.meituan.retrofit2.callfactory.nvnetwork.NVNetworkCallFactory;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public class LocationProvider implements LocationLoader {

    public LocationLoaderFactory loaderFactory;
    private Loader<MtLocation> loader = null;
    private LocationCallback callback = null;

    public LocationProvider() {
        NVDefaultNetworkService.Builder builder = new NVDefaultNetworkService.Builder(LiteApplication.instance()).addInterceptor(new Interceptor() {
            @Override
            public NetworkResponse intercept(Interceptor.Chain chain) {
                Request request = chain.request();

                // A null request, or no dpid, lets the request pass through unchanged.
                if (request != null
                        && DpIdManager.getInstance().getDpid() != null) {
                    Request dpidRequest = request.newBuilder().addHeaders("pragma-dpid", DpIdManager.getInstance().getDpid()).build();
                    // After the header is added, the URL is parsed and set again from the HttpUrl
                    // builder before the request proceeds.
                    HttpUrl.Builder urlBuilder = HttpUrl.parse(dpidRequest.url()).newBuilder();
                    request = dpidRequest.newBuilder().url(urlBuilder.build().toString()).build();
                }

                return chain.proceed(request);
            }
        });
        MasterLocator masterLocator = new MasterLocatorFactoryImpl().createMasterLocator(
                LiteApplication.instance(),
                createHttpClient(),
                NVNetworkCallFactory.create(builder.build()),
                "YOUR_LOCATE_AUTH_KEY"
                );

        loaderFactory = new LocationLoaderFactoryImpl(masterLocator);
        LoadConfigImpl config = new LoadConfigImpl();
        config.set("locationTimeout","6000");
        config.set("isGearsResultNeedBearingForce","TRUE");
        config.set("IsGearsResultNeedBearingWhenGpsLost","TRUE");
        // Uses the newest load strategy with the timeout and bearing options set above. This is
        // the only loader instance, reused across start and stop.
        loader = loaderFactory.createMtLocationLoader(LiteApplication.instance(), LocationLoaderFactory.LoadStrategy.newest, config);
        // The listener is registered under the current process id.
        loader.registerListener(Process.myPid(), new Loader.OnLoadCompleteListener<MtLocation>() {
            @Override
            public void onLoadComplete(Loader<MtLocation> locationLoader, MtLocation data) {
                handleResult(locationLoader, data);
            }

            public void handleResult(Loader<MtLocation> locationLoader, MtLocation data) {
                // Status 0 is the only success. Any other code, or no result (-1), reaches the
                // callback with a null location.
                if (data != null && data.getStatusCode() == 0) {
                    // The MtLocation goes straight to the callback as the Location, with a null
                    // message.
                    deliverResult(0, data, null);
                } else {
                    String msg;
                    // The message is "auth denied" without location permission and empty
                    // otherwise. Null data without permission gives (-1, null, "auth denied").
                    // Status 3 with permission gives (3, null, "").
                    if (!PermissionUtils.hasLocationPermission(MMPEnvHelper.getEnvInfo()
                            .getApplicationContext())) {
                        msg = "auth denied";
                    } else {
                        msg = "";
                    }
                    deliverResult(data == null ? -1 : data.getStatusCode(), null, msg);
                }
            }
        });
    }

    @Override
    public void startLocating(LocationCallback callback, String criteria) {
        // The callback is stored before startLoading, so a result that arrives at once reaches it.
        // A later call replaces the earlier callback.
        this.callback = callback;
        loader.startLoading();
    }

    private void deliverResult(int errorCode, Location location, String errorMsg) {
        // Results that arrive before any start, or after stopLocating, are dropped.
        if (callback != null) {
            callback.onLocationResult(errorCode, location, errorMsg);
        }
    }

    /**
     * 创建带请求头拦截器的 HttpClient
     *
     * @return 线程安全的 HttpClient
     */
    public DefaultHttpClient createHttpClient() {
        // This first client supplies only its default params and scheme registry.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        ClientConnectionManager clientConnectionManager = httpClient.getConnectionManager();
        HttpParams params = httpClient.getParams();
        // The second client runs on ThreadSafeClientConnManager with those settings, so threads
        // can share it. HeaderInterceptor then runs on each request it sends.
        final DefaultHttpClient httpClient2 = new DefaultHttpClient(new ThreadSafeClientConnManager(params, clientConnectionManager.getSchemeRegistry()), params);
        httpClient2.addRequestInterceptor(new HeaderInterceptor());
        return httpClient2;
    }

    @Override
    public void stopLocating() {
        // The callback is cleared before stopping, so a result delivered during the stop is
        // discarded. The loader stays for the next startLocating.
        this.callback = null;
        if (loader != null) {
            loader.stopLoading();
        }
    }
}
