/*
 * Describes a one-off POST that reports credit data: the constructor turns off caching, failover
 * and high priority, buildUrl signs the endpoint and names Credit.ARCHIVE_CREATOR as the answer
 * decoder, and buildParams flattens the public fields into name-value pairs. Callers fill the
 * fields and then call createRequest.
 */
package com.dianping.lite.appinfo;

import com.dianping.ApiUrlSigner;
import com.dianping.apimodel.BasePostRequestBin;
import com.dianping.dataservice.mapi.ApiResponse;
import com.dianping.lite.data.Credit;

import java.util.ArrayList;
import java.util.List;

/**
 * POST of the device's credit report for one action; the answer is decoded with
 * Credit.ARCHIVE_CREATOR. Null fields add no pair.
 */
public final class CreditRequest extends BasePostRequestBin {
    private final String url = "https://mapi.listings.example/mapi/credit/report.bin";

    // request parameters
    public String timestamp;
    public String environment;
    public String appVersion;
    public String fingerprint;
    public String dpid;
    public String cityId;
    public String deviceId;
    public String platform;
    public String token;
    public String ipAddress;
    public String creditId;

    public CreditRequest() {
        super();
        protocolVersion = 1;
        cacheable = false;
        failover = false;
        highPriority = false;
    }

    @Override
    protected String buildUrl() {
        // The decoder is set here, so it is in place whenever the URL is built.
        decoder = Credit.ARCHIVE_CREATOR;
        return ApiUrlSigner.getInstance().processUrl(url);
    }

    @Override
    protected String[] buildParams() {
        // names and values are matched by index, so both arrays must keep the same order and
        // length.
        String[] names = {"timestamp", "environment", "appversion", "fingerprint", "dpid", "cityid", "deviceid",
                "platform", "token", "ipaddress", "creditid"};
        String[] values = {timestamp, environment, appVersion, fingerprint, dpid, cityId, deviceId, platform, token,
                ipAddress, creditId};
        List<String> params = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            // Example: timestamp "1" with every other field null gives ["timestamp", "1"].
            if (values[i] != null) {
                params.add(names[i]);
                params.add(values[i]);
            }
        }
        return params.toArray(new String[params.size()]);
    }

    @SuppressWarnings("unchecked")
    public ApiResponse<Credit> createRequest() {
        return build();
    }
}
