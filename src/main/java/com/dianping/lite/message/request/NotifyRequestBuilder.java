/*
 * Builds a GET URL whose response decodes as MessageList, like MessageListRequestBuilder, taking
 * up to four optional query parameters.
 */
package com.dianping.lite.message.request;

import android.net.Uri;

import com.dianping.ApiUrlSigner;
import com.dianping.apimodel.BaseGetRequestBin;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.lite.message.model.MessageList;

public class NotifyRequestBuilder extends BaseGetRequestBin{

    public Integer type;
    public Integer subType;
    public Integer start;
    public Integer flag;

    {
        cacheType = CacheType.NORMAL;
        failover = true;
    }

    private final String url = "https://mapi.listings.example/msgnotilist.bin";

    private final Integer defaultType = 1;
    private final Integer defaultStart = 0;

    @Override
    protected String buildUrl() {
        decoder = MessageList.ARCHIVE_CREATOR;

        // Non-null fields are appended as type, subtype, start and flag; the subType field uses
        // the lowercase key subtype. For example, type 1 and subType 5 with the rest null add
        // type=1 and subtype=5.
        Uri.Builder uriBuilder = Uri.parse(ApiUrlSigner.getInstance().processUrl(url)).buildUpon();
        if (type != null) uriBuilder.appendQueryParameter("type", type.toString());
        if (subType != null) uriBuilder.appendQueryParameter("subtype", subType.toString());
        if (start != null) uriBuilder.appendQueryParameter("start", start.toString());
        if (flag != null) uriBuilder.appendQueryParameter("flag", flag.toString());

        return uriBuilder.toString();
    }
}
