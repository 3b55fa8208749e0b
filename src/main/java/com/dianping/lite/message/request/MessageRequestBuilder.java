/*
 * Builds the GET URL for a request whose response decodes as TagGroup, the type
 * RedAlertDataListener receives.
 */
package com.dianping.lite.message.request;

import android.net.Uri;

import com.dianping.ApiUrlSigner;
import com.dianping.apimodel.BaseGetRequestBin;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.lite.message.model.TagGroup;

public class MessageRequestBuilder extends BaseGetRequestBin{

    public String token;
    public Integer cityId;

     {
        cacheType = CacheType.NORMAL;
        failover = true;
    }

    private final String url = "https://m.api.reviews.example/framework/getredalerts.bin";
    private final Integer defaultType = 1;
    private final Integer defaultCount = 1;

    @Override
    protected String buildUrl() {

        decoder = TagGroup.ARCHIVE_CREATOR;

        Uri.Builder uriBuilder = Uri.parse(ApiUrlSigner.getInstance().processUrl(url)).buildUpon();
        if (token != null) uriBuilder.appendQueryParameter("token", token);
        // cityId goes out under the lowercase key cityid. Each parameter is added only when
        // non-null, so with both null the URL is just what processUrl returned.
        if (cityId != null) uriBuilder.appendQueryParameter("cityid", cityId.toString());

        return uriBuilder.toString();
    }
}
