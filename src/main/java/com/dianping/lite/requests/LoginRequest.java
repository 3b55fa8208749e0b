/*
 * Describes a login POST that carries credentials, code, location and consent flags in the form
 * body rather than the URL, and decodes the reply as MobileVerifyInfo. buildUrl only picks the
 * decoder and passes the fixed address through processUrl. buildParams turns each non-null field
 * into a key and value pair. cacheable is false.
 */
package com.dianping.lite.requests;

import com.dianping.ApiUrlSigner;
import com.dianping.apimodel.BasePostRequestBin;
import com.dianping.lite.account.nativelogin.model.MobileVerifyInfo;

import java.util.ArrayList;
import java.util.List;

public final class LoginRequest extends BasePostRequestBin {
	private final String url = "https://accountapi.listings.example/mlogin/login.api";
	private final Integer cacheMode = 0;
	private final Integer priority = 1;
	// request parameters
	public String password;
	public String user;
	public String code;
	public Integer loginType;
	public String ticket;
	public Double lng;
	public Double lat;
	public String cx;
	public String countryCode;
	public String locationCityId;
	public Boolean isFromMyLogin;
	public Boolean directLogin;
	public Integer verifyType;
	public Boolean acceptRegisterProtocol;
	public String uuid;
	public String accountKey;

	public LoginRequest() {
		super();
		protocolVersion = 1;
		cacheable = false;
		failover = false;
		highPriority = true;
	}

	@Override
	protected String buildUrl() {
		decoder = MobileVerifyInfo.DECODER;

		return ApiUrlSigner.getInstance().processUrl(url);
	}

	@Override
	protected String[] buildParams() {
		// The result is a flat array of alternating keys and values, and a wire key can differ
		// from its field name. For example, password "p" and loginType 2 give ["psw", "p", "type",
		// "2"]. Null fields are skipped, so an all-null request gives an empty array.
		List<String> _params = new ArrayList<String>();
		if (password != null) {
			_params.add("psw");
			_params.add(password);
		}
		if (user != null) {
			_params.add("user");
			_params.add(user);
		}
		if (code != null) {
			_params.add("code");
			_params.add(code);
		}
		if (loginType != null) {
			_params.add("type");
			_params.add(loginType.toString());
		}
		if (ticket != null) {
			_params.add("ticket");
			_params.add(ticket);
		}
		// Coordinates are converted with Double.toString, so 121.47 is sent as "121.47".
		if (lng != null) {
			_params.add("lng");
			_params.add(lng.toString());
		}
		if (lat != null) {
			_params.add("lat");
			_params.add(lat.toString());
		}
		if (cx != null) {
			_params.add("cx");
			_params.add(cx);
		}
		if (countryCode != null) {
			_params.add("countrycode");
			_params.add(countryCode);
		}
		if (locationCityId != null) {
			_params.add("locationcityid");
			_params.add(locationCityId);
		}
		// Booleans are sent as the text "true" or "false". A null flag is left out rather than
		// sent as false.
		if (isFromMyLogin != null) {
			_params.add("isfrommylogin");
			_params.add(isFromMyLogin.toString());
		}
		if (directLogin != null) {
			_params.add("directlogin");
			_params.add(directLogin.toString());
		}
		if (verifyType != null) {
			_params.add("verifytype");
			_params.add(verifyType.toString());
		}
		if (acceptRegisterProtocol != null) {
			_params.add("acceptregisterprotocol");
			_params.add(acceptRegisterProtocol.toString());
		}
		if (uuid != null) {
			_params.add("uuid");
			_params.add(uuid);
		}
		if (accountKey != null) {
			_params.add("accountkey");
			_params.add(accountKey);
		}

		return _params.toArray(new String[_params.size()]);
	}
}
