/*
 * Builds a cacheable, high-priority GET whose reply is decoded into a CityList. The optional
 * cityId goes into the query as "cityid". The class is not final, so it can be subclassed.
 */
package com.dianping.lite.requests;

import android.net.Uri;
import android.net.Uri.Builder;

import com.dianping.ApiUrlSigner;
import com.dianping.apimodel.BaseGetRequestBin;
import com.dianping.lite.data.CityList;

public class CountryListRequest extends BaseGetRequestBin {
	private final String url = "http://mapi.listings.example/mapi/overseasindex/country.overseas";
	private final Integer cacheMode = 1;
	private final Integer priority = 1;
	// request parameters
	public Integer cityId;

	public CountryListRequest() {
		super();
		protocolVersion = 1;
		cacheable = true;
		failover = false;
		highPriority = true;
	}

	@Override
	protected String buildUrl() {
		decoder = CityList.DECODER;

		// Integer.toString turns cityId 10 into "cityid=10". A null id adds no parameter.
		Builder urlBuilder = Uri.parse(ApiUrlSigner.getInstance().processUrl(url)).buildUpon();
		if (cityId != null) {
			urlBuilder.appendQueryParameter("cityid", cityId.toString());
		}

		return urlBuilder.toString();
	}
}
