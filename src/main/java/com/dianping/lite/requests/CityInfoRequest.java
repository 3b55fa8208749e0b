/*
 * Builds a cacheable, high-priority GET whose reply is decoded as City. cityId is the only
 * parameter and is sent as "cityid" only when it is set.
 */
package com.dianping.lite.requests;

import android.net.Uri;
import android.net.Uri.Builder;

import com.dianping.ApiUrlSigner;
import com.dianping.apimodel.BaseGetRequestBin;
import com.dianping.lite.data.City;

public final class CityInfoRequest extends BaseGetRequestBin {
	private final String url = "http://m.api.listings.example/common/cityinfo.bin";
	private final Integer cacheMode = 1;
	private final Integer priority = 1;
	// request parameters
	public Integer cityId;

	public CityInfoRequest() {
		super();
		protocolVersion = 1;
		cacheable = true;
		failover = false;
		highPriority = true;
	}

	@Override
	protected String buildUrl() {
		decoder = City.DECODER;

		// The id is appended after processUrl. When cityId is null, the request has no cityid
		// parameter at all.
		Builder urlBuilder = Uri.parse(ApiUrlSigner.getInstance().processUrl(url)).buildUpon();
		if (cityId != null) {
			urlBuilder.appendQueryParameter("cityid", cityId.toString());
		}

		return urlBuilder.toString();
	}
}
