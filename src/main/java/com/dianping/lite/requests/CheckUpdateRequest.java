/*
 * Describes a cacheable, high-priority GET that sends city, version code, carrier, map id, brand,
 * app id and usage counts as query parameters. Callers fill the public fields, and buildUrl then
 * picks the UpdateConfig decoder and builds the query from whichever fields are non-null.
 */
package com.dianping.lite.requests;

import android.net.Uri;
import android.net.Uri.Builder;

import com.dianping.ApiUrlSigner;
import com.dianping.apimodel.BaseGetRequestBin;
import com.dianping.lite.data.UpdateConfig;

public final class CheckUpdateRequest extends BaseGetRequestBin {
	private final String url = "http://mapi.listings.example/mapi/framework/checkupdate.bin";
	private final Integer cacheMode = 1;
	private final Integer priority = 1;
	// request parameters
	public String cityId;
	public Integer versionCode;
	public String isp;
	public String mapId;
	public String brand;
	public String appId;
	public Integer appLaunchCount;
	public Integer appInstallDays;

	public CheckUpdateRequest() {
		super();
		protocolVersion = 1;
		cacheable = true;
		failover = false;
		highPriority = true;
	}

	@Override
	protected String buildUrl() {
		// The decoder is assigned inside buildUrl, so the response decoder is chosen only when the
		// URL is built.
		decoder = UpdateConfig.DECODER;

		// Parameters are appended to the URL that processUrl returns, not to the raw constant.
		// Null fields are left out entirely, so setting only cityId "2" and versionCode 105 gives
		// a query of "cityid=2&versioncode=105".
		Builder urlBuilder = Uri.parse(ApiUrlSigner.getInstance().processUrl(url)).buildUpon();
		if (cityId != null) {
			urlBuilder.appendQueryParameter("cityid", cityId);
		}
		if (versionCode != null) {
			urlBuilder.appendQueryParameter("versioncode", versionCode.toString());
		}
		if (isp != null) {
			urlBuilder.appendQueryParameter("isp", isp);
		}
		if (mapId != null) {
			urlBuilder.appendQueryParameter("mapid", mapId);
		}
		if (brand != null) {
			urlBuilder.appendQueryParameter("brand", brand);
		}
		if (appId != null) {
			urlBuilder.appendQueryParameter("appid", appId);
		}
		if (appLaunchCount != null) {
			urlBuilder.appendQueryParameter("applaunchcount", appLaunchCount.toString());
		}
		if (appInstallDays != null) {
			urlBuilder.appendQueryParameter("appinstalldays", appInstallDays.toString());
		}

		return urlBuilder.toString();
	}
}
