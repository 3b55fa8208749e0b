/*
 * Holds one lazily created Retrofit instance for fetching download bodies. The first getInstance
 * call builds it from the given service, whose context and uuid feed a MockInterceptor; later
 * calls return the same client and ignore their argument. fetchDownloadBody returns a Retrofit
 * Call that has not yet run, so the caller decides whether to execute or enqueue it.
 */
package com.meituan.android.downloadmanager.retrofit;

import com.meituan.android.downloadmanager.MultiDownloadService;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory;
import com.sankuai.meituan.retrofit2.mock.MockInterceptor;

import java.util.Map;

public class DownloadRetrofitClient {

    private static volatile DownloadRetrofitClient sInstance = null;

    private Retrofit retrofit;

    public static DownloadRetrofitClient getInstance(final MultiDownloadService service) {
        if (sInstance == null) {
            synchronized (DownloadRetrofitClient.class) {
                if (sInstance == null) {
                    sInstance = new DownloadRetrofitClient(service);
                }
            }
        }
        return sInstance;
    }

    private DownloadRetrofitClient(final MultiDownloadService service) {
        final UrlConnectionCallFactory factory = UrlConnectionCallFactory.create(60 * 1000, 20 * 1000);

        this.retrofit = new Retrofit.Builder().baseUrl("http://apimobile.example/").callFactory(factory)
                .addConverterFactory(GsonConverterProvider.getConverterFactory())
                .addInterceptor(new MockInterceptor(service.getApplicationContext(), new MockInterceptor.UUIDListener() {
                    @Override
                    public String getUUID() {
                        // The uuid is read from the service each time the interceptor asks for it,
                        // not captured once.
                        return service.getUuid();
                    }
                }))
                .build();
    }

    public Call<ResponseBody> fetchDownloadBody(String url, String begin, Map<String, String> headers) {
        // The service proxy is rebuilt on every call, and url, begin and headers are passed
        // straight through to it.
        DownloadInterface interfaze = this.retrofit.create(DownloadInterface.class);
        return interfaze.getDownloadBody(url, begin, headers);
    }
}
