/*
 * Builds a cacheable, high-priority GET that sends a city id and an optional count, and decodes
 * the reply with ActionConfig's decoder.
 */
package com.dianping.lite.requests;

import android.net.Uri;
import android.net.Uri.Builder;

import com.dianping.ApiUrlSigner;
import com.dianping.apimodel.BaseGetRequestBin;
import com.dianping.lite.data.ActionConfig;

public class RelatedCitiesRequest extends BaseGetRequestBin {
    private final String url = "http://m.api.listings.example/common/getrelatedcities.bin";
    private final Integer cacheMode = 1;
    private final Integer priority = 1;
    // request parameters
    public Integer cityId;
    public Integer count;

    public RelatedCitiesRequest() {
        super();
        protocolVersion = 1;
        cacheable = true;
        failover = false;
        highPriority = true;
    }

    @Override
    protected String buildUrl() {
        decoder = ActionConfig.DECODER;

        // Parameters are added in a fixed order, cityid first and then count. cityId 1 with count
        // 5 gives "cityid=1&count=5", and each null field is dropped on its own.
        Builder urlBuilder = Uri.parse(ApiUrlSigner.getInstance().processUrl(url)).buildUpon();
        if (cityId != null) {
            urlBuilder.appendQueryParameter("cityid", cityId.toString());
        }
        if (count != null) {
            urlBuilder.appendQueryParameter("count", count.toString());
        }

        return urlBuilder.toString();
    }
}
