/*
 * Builds the GET URL for a request whose response is decoded as MessageList, adding only an
 * optional flag.
 */
package com.dianping.lite.message.request;

import android.net.Uri;

import com.dianping.ApiUrlSigner;
import com.dianping.apimodel.BaseGetRequestBin;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.lite.message.model.MessageList;

public class MessageListRequestBuilder extends BaseGetRequestBin {

    public Integer flag;

    {
        // Sets the inherited cache type and failover flag for every instance.
        cacheType = CacheType.NORMAL;
        failover = true;
    }

    private final String url = "https://mapi.listings.example/msgmidlist.bin";
    private final Integer defaultType = 1;
    private final Integer defaultStart = 0;

    @Override
    protected String buildUrl() {
        decoder = MessageList.ARCHIVE_CREATOR;

        Uri.Builder uriBuilder = Uri.parse(ApiUrlSigner.getInstance().processUrl(url)).buildUpon();
        // A null flag leaves processUrl's result unchanged; flag 3 appends flag=3.
        if (flag != null) uriBuilder.appendQueryParameter("flag", flag.toString());

        return uriBuilder.toString();
    }
}
