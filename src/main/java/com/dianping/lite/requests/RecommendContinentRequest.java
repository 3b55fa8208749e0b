/*
 * Builds a cacheable, high-priority GET whose reply is decoded as ContinentResponse. Its only
 * input is an optional cityId.
 */
package com.dianping.lite.requests;

import android.net.Uri;
import android.net.Uri.Builder;

import com.dianping.ApiUrlSigner;
import com.dianping.apimodel.BaseGetRequestBin;
import com.dianping.lite.data.ContinentResponse;

public class RecommendContinentRequest extends BaseGetRequestBin {
    private final String url = "http://mapi.listings.example/mapi/overseasindex/recommendandcontinent.overseas";
    private final Integer cacheMode = 1;
    private final Integer priority = 1;
    // request parameters
    public Integer cityId;

    public RecommendContinentRequest() {
        super();
        protocolVersion = 1;
        cacheable = true;
        failover = false;
        highPriority = true;
    }

    @Override
    protected String buildUrl() {
        // The decoder is assigned each time buildUrl runs, before the URL is built, so a reused
        // instance always decodes with ContinentResponse.
        decoder = ContinentResponse.DECODER;

        // cityId 7 adds "cityid=7" after processUrl; a null cityId adds nothing.
        Builder urlBuilder = Uri.parse(ApiUrlSigner.getInstance().processUrl(url)).buildUpon();
        if (cityId != null) {
            urlBuilder.appendQueryParameter("cityid", cityId.toString());
        }

        return urlBuilder.toString();
    }
}
