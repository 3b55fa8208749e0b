/*
 * Builds a cacheable, high-priority GET decoded as UserInfoConfig, sending token, userid, refresh
 * and newtoken as query parameters. All four fields are strings, so each goes into the URL as
 * given.
 */
package com.dianping.lite.requests;

import android.net.Uri;
import android.net.Uri.Builder;

import com.dianping.ApiUrlSigner;
import com.dianping.apimodel.BaseGetRequestBin;
import com.dianping.lite.account.nativelogin.model.UserInfoConfig;

public final class UserRequest extends BaseGetRequestBin {
    private final String url = "https://m.api.listings.example/user.bin";
    private final Integer cacheMode = 1;
    private final Integer priority = 1;
    // request parameters
    public String token;
    public String userId;
    public String refresh;
    public String newToken;

    public UserRequest() {
        super();
        protocolVersion = 1;
        cacheable = true;
        failover = false;
        highPriority = true;
    }

    @Override
    protected String buildUrl() {
        decoder = UserInfoConfig.DECODER;

        // Unlike the POST account requests, this one puts the token in the query string.
        // appendQueryParameter encodes each value and null fields are dropped, so token "a" with
        // refresh "1" gives "token=a&refresh=1".
        Builder urlBuilder = Uri.parse(ApiUrlSigner.getInstance().processUrl(url)).buildUpon();
        if (token != null) {
            urlBuilder.appendQueryParameter("token", token);
        }
        if (userId != null) {
            urlBuilder.appendQueryParameter("userid", userId);
        }
        if (refresh != null) {
            urlBuilder.appendQueryParameter("refresh", refresh);
        }
        if (newToken != null) {
            urlBuilder.appendQueryParameter("newtoken", newToken);
        }

        return urlBuilder.toString();
    }
}
