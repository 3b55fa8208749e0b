/*
 * Builds the GET URL for a social feed list request whose binary response is decoded as
 * MessagePage.
 */
package com.dianping.lite.message.request;

import android.net.Uri;

import com.dianping.ApiUrlSigner;
import com.dianping.apimodel.BaseGetRequestBin;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.lite.message.model.MessagePage;

/**
 * Requests a page of the social feed list. Token, type, start and flag are all optional.
 */
public class FollowerRequestBuilder extends BaseGetRequestBin {

    public String token;
    public Integer type;
    public Integer start;
    public Integer flag;

    {
        // Runs for every instance before any constructor body, setting the inherited cache type
        // and failover flag.
        cacheType = CacheType.NORMAL;
        failover = true;
    }

    private final String url = "https://mapi.listings.example/mapi/getsocialfeedlist.bin";
    private final Integer defaultType = 1;
    private final Integer defaultStart = 0;

    @Override
    protected String buildUrl() {

        decoder = MessagePage.ARCHIVE_CREATOR;

        // The URL returned by ApiUrlSigner's processUrl gets each non-null field as a query
        // parameter, in this order. For example, type 2 and start 20 append type=2 and start=20;
        // null fields add nothing.
        Uri.Builder uriBuilder = Uri.parse(ApiUrlSigner.getInstance().processUrl(url)).buildUpon();
        if (token != null) uriBuilder.appendQueryParameter("token", token);
        if (type != null) uriBuilder.appendQueryParameter("type", type.toString());
        if (start != null) uriBuilder.appendQueryParameter("start", start.toString());
        if (flag != null) uriBuilder.appendQueryParameter("flag", flag.toString());

        return uriBuilder.toString();
    }
}
