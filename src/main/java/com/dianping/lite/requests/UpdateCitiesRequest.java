/*
 * Builds a cacheable, high-priority GET that sends an optional version string and decodes the
 * reply as CityListData.
 */
package com.dianping.lite.requests;

import android.net.Uri;
import android.net.Uri.Builder;

import com.dianping.ApiUrlSigner;
import com.dianping.apimodel.BaseGetRequestBin;
import com.dianping.lite.data.CityListData;

public class UpdateCitiesRequest extends BaseGetRequestBin {
    private final String url = "http://m.api.listings.example/common/updatecities.bin";
    private final Integer cacheMode = 1;
    private final Integer priority = 1;
    // request parameters
    public String version;

    public UpdateCitiesRequest() {
        super();
        protocolVersion = 1;
        cacheable = true;
        failover = false;
        highPriority = true;
    }

    @Override
    protected String buildUrl() {
        decoder = CityListData.DECODER;

        // version is already a string and is appended as given, apart from URL encoding. When it
        // is null, the query has no version parameter.
        Builder urlBuilder = Uri.parse(ApiUrlSigner.getInstance().processUrl(url)).buildUpon();
        if (version != null) {
            urlBuilder.appendQueryParameter("version", version);
        }

        return urlBuilder.toString();
    }
}
