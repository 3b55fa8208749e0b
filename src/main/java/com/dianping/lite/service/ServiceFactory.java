/*
 * Builds and caches services by name; each is created on its first request and the same object is
 * returned afterwards. Creating the mapi service also installs a global config that supplies the
 * account token and the cached device id as request headers. Its request hook rewrites URLs toward
 * the host held in the mapi_debug entry whenever that host is set. getService is synchronized, so
 * each service is created at most once per factory instance.
 */
package com.dianping.lite.service;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.http.header.Header;
import com.dianping.http.header.impl.BasicHeader;
import com.dianping.dataservice.http.impl.HttpService;
import com.dianping.dataservice.mapi.MApiConfig;
import com.dianping.dataservice.mapi.MApiGlobalConfig;
import com.dianping.dataservice.mapi.impl.DefaultMApiService;
import com.dianping.dataservice.mapi.impl.UpdateTokenListener;
import com.dianping.lite.account.AccountService;
import com.dianping.lite.city.location.CityLocationProvider;
import com.dianping.lite.init.AppEnvironment;
import com.dianping.nvnetwork.Request;

import java.util.ArrayList;
import java.util.List;

public class ServiceFactory {
    /**
     * Each field stays null until its name is first requested from getService.
     */
    private DefaultMApiService mapiService;
    private HttpService httpService;
    private CityLocationProvider locationService;
    private AccountService accountService;
    private MapiDebugHost mapiDebugHost;
    private final Context context;
    /**
     * Mutable holder that the mapi request hook reads on every request; a null or empty host turns
     * the rewrite off.
     */
    public class MapiDebugHost{
        private String host;
        public void setHost(String host){
            this.host = host;
        } 
        public String getHost(){
            return this.host;
        } 
    }
    public ServiceFactory(Context context) {
        this.context = context;
    }
    public synchronized Object getService(String name) {
        if ("http".equals(name)) {
            if (httpService == null) {
                httpService = new HttpService(context);
            }
            return httpService;
        } else if ("mapi".equals(name) || "mapi_original".equals(name)) {
            // The global config is installed only here, when the first mapi or mapi_original
            // request builds the service; both names share this one instance.
            if (mapiService == null) {
                final String ua = AppEnvironment.getUserAgent();
                MApiGlobalConfig.setConfig(new MApiConfig() {
                    @Override
                    public String getToken() {
                        // accountService is filled only after the account entry has been
                        // requested, so until then requests carry no token header.
                        return accountService != null ? accountService.getToken() : null;
                    }
                    /**
                     * @return DpID, 可以为null
                     */
                    @Override
                    public String getUnionId(boolean isGMS) {
                        // Reads only the cached id and never triggers a request, so it can be null
                        // before DpIdManager has obtained one.
                        return DpIdManager.getInstance().getCachedDpid();
                    }
                    @Override
                    public List<Header> getHeaders() {
                        List<Header> list = new ArrayList<Header>(8);
                        list.add(new BasicHeader("User-Agent", ua));
                        list.add(new BasicHeader("pragma-os", ua));
                        list.add(new BasicHeader("pragma-device", AppEnvironment.getImei()));
                        list.add(new BasicHeader("pragma-uuid", AppEnvironment.getUuid()));
                        // The same cached id, possibly null, is sent under three header names.
                        list.add(new BasicHeader("pragma-unionid", DpIdManager.getInstance().getCachedDpid()));
                        list.add(new BasicHeader("mkunionid", DpIdManager.getInstance().getCachedDpid()));
                        list.add(new BasicHeader("pragma-dpid", DpIdManager.getInstance().getCachedDpid()));

                        if(getToken() != null){
                            list.add(new BasicHeader("pragma-token", getToken()));
                        }
                        // getNewToken always returns null here, so this header is never added.
                        if(getNewToken() != null){
                            list.add(new BasicHeader("pragma-newtoken", getNewToken()));
                        }
                        return list;
                    }
                    public String getNewToken(){
                        return null;
                    }
                });
                mapiService = new DefaultMApiService(context){
                    @Override
                    protected Request transferRequest(Request request) {
                        // Example: with host "mapi.beta-listings.example", a mapi.listings.example
                        // URL is redirected there, and so is the reverse geocode host. accountapi and
                        // m.api hosts go to the mapi path of the host that is set. Only the first
                        // matching one is replaced. The debug hosts speak plain HTTP.
                        if (mapiDebugHost != null && !TextUtils.isEmpty(mapiDebugHost.getHost())) {
                            // Replacements run in order: the scheme first, then the two host
                            // swaps; the accountapi and m.api branches below are mutually
                            // exclusive.
                            String url = request.url().replace("https://", "http://")
                                    .replace("mapi.listings.example", mapiDebugHost.getHost())
                                    .replace("l.api.example", mapiDebugHost.getHost());
                            if(url.contains("accountapi.listings.example")){
                                url = url.replace("accountapi.listings.example", mapiDebugHost.getHost() + "/mapi");
                            } else if(url.contains("m.api.listings.example")){
                                url = url.replace("m.api.listings.example", mapiDebugHost.getHost() + "/mapi");
                            }
                            return request.newBuilder().url(url).build();
                        }
                        // With no debug host, or if mapi_debug was never requested, the request
                        // goes through the parent's handling.
                        return super.transferRequest(request);
                    }
                };
                mapiService.setUpdateNewTokenListener(new UpdateTokenListener(){
                    @Override
                    public void onUpdateToken(String newToken){
                    }
                });
            }
            return mapiService;
        } else if("mapi_cache".equals(name)) {
            // Building the mapi service first ensures cache() is called on a non-null service.
            if (mapiService == null) {
                getService("mapi");
            }
            return mapiService.cache();
        } else if ("location".equals(name)) {
            if (locationService == null) {
                locationService = new CityLocationProvider();
            }
            return locationService;
        } else if ("config".equals(name)) {
            // config and any unknown name yield null, so callers must check the result before
            // casting it.
            return null;
        } else if ("account".equals(name)) {
            if (accountService == null)
                accountService = AccountService.getInstance(this.context);
            return accountService;
        } else if("mapi_debug".equals(name)){
            if (mapiDebugHost == null) {
                mapiDebugHost = new MapiDebugHost();
            }
            return mapiDebugHost;
        } else{
            return null;
        }
    }
}
