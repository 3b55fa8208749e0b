/*
 * Builds the splash request directly rather than through the request base classes. fetch assembles
 * the query from the fields that are set and hands the URL, the cache type and the SplashInfo
 * archive creator to MApiRequestFactory. The URL does not pass through processUrl.
 */
package com.dianping.lite.requests;

import android.net.Uri;
import android.net.Uri.Builder;

import com.dianping.dataservice.mapi.ApiResponse;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequestFactory;
import com.dianping.lite.data.SplashInfo;

public class SplashRequest {
    private final String url = "http://mapi.listings.example/mapi/operating/litesplash.bin";

    /**
     * Defaults to NORMAL. It is read only inside fetch, so a change made after fetch does not
     * affect a request that was already created.
     */
    public CacheType cacheType = CacheType.NORMAL;

    // request parameters
    public Integer cityId;
    public Integer screenWidth;
    public Integer screenHeight;
    public Integer viewCount;
    public String splashId;

    public ApiResponse<SplashInfo> fetch() {
        // Each call starts a new builder, so fetch can be called again after the fields change.
        // screenWidth 1080 with screenHeight 1920 gives "screenwidth=1080&screenheight=1920".
        Builder urlBuilder = Uri.parse(url).buildUpon();
        if (cityId != null) {
            urlBuilder.appendQueryParameter("cityid", cityId.toString());
        }
        if (screenWidth != null) {
            urlBuilder.appendQueryParameter("screenwidth", screenWidth.toString());
        }
        if (screenHeight != null) {
            urlBuilder.appendQueryParameter("screenheight", screenHeight.toString());
        }
        if (viewCount != null) {
            urlBuilder.appendQueryParameter("viewcount", viewCount.toString());
        }
        if (splashId != null) {
            urlBuilder.appendQueryParameter("splashid", splashId);
        }

        return MApiRequestFactory.create(urlBuilder.build().toString(), cacheType, SplashInfo.ARCHIVE_CREATOR);
    }
}
