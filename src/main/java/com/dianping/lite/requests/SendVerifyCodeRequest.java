/*
 * Describes a POST that puts a phone number, its country code, a ticket, location and verification
 * fields in the form body, and decodes the reply through CaptchaInfo's FACTORY. cacheable is false
 * and highPriority is true.
 */
package com.dianping.lite.requests;

import com.dianping.ApiUrlSigner;
import com.dianping.apimodel.BasePostRequestBin;
import com.dianping.lite.account.nativelogin.model.CaptchaInfo;

import java.util.ArrayList;
import java.util.List;

public final class SendVerifyCodeRequest extends BasePostRequestBin {
	private final String url = "https://accountapi.listings.example/mlogin/sendverifycode.api";
	private final Integer cacheMode = 0;
	private final Integer priority = 1;
	// request parameters
	public String phone;
	public Integer type;
	public String countryCode;
	public String ticket;
	public String locationCityId;
	public String cx;
	public String code;
	public Integer verifyType;

	public SendVerifyCodeRequest() {
		super();
		protocolVersion = 1;
		cacheable = false;
		failover = false;
		highPriority = true;
	}

	@Override
	protected String buildUrl() {
		// Unlike the other requests, this decoder comes from a FACTORY field rather than a DECODER
		// field.
		decoder = CaptchaInfo.FACTORY;

		return ApiUrlSigner.getInstance().processUrl(url);
	}

	@Override
	protected String[] buildParams() {
		// Keys are the lowercase field names. For example, phone "p" with countryCode "86" gives
		// ["phone", "p", "countrycode", "86"]. Null fields are skipped, so only the values the
		// caller set are sent.
		List<String> _params = new ArrayList<String>();
		if (phone != null) {
			_params.add("phone");
			_params.add(phone);
		}
		if (type != null) {
			_params.add("type");
			_params.add(type.toString());
		}
		if (countryCode != null) {
			_params.add("countrycode");
			_params.add(countryCode);
		}
		if (ticket != null) {
			_params.add("ticket");
			_params.add(ticket);
		}
		if (locationCityId != null) {
			_params.add("locationcityid");
			_params.add(locationCityId);
		}
		if (cx != null) {
			_params.add("cx");
			_params.add(cx);
		}
		if (code != null) {
			_params.add("code");
			_params.add(code);
		}
		if (verifyType != null) {
			_params.add("verifytype");
			_params.add(verifyType.toString());
		}

		return _params.toArray(new String[_params.size()]);
	}
}
