/*
 * Describes a POST that reports one user action in the form body: its content, type, pages, time,
 * city and identity fields. Unlike the other requests here, buildUrl sets no decoder. cacheable is
 * false and highPriority is true.
 */
package com.dianping.lite.requests;

import com.dianping.ApiUrlSigner;
import com.dianping.apimodel.BasePostRequestBin;

import java.util.ArrayList;
import java.util.List;

public final class UserActionRequest extends BasePostRequestBin {
	private final String url = "https://mapi.listings.example/mapi/actionlog/useraction.bin";
	private final Integer cacheMode = 0;
	private final Integer priority = 1;
	// request parameters
	public String content;
	public Integer type;
	public String referPage;
	public String page;
	public String cx;
	public String clientTime;
	public Integer city;
	public String dpid;
	public String token;
	public String source;
	public String platform;

	public UserActionRequest() {
		super();
		protocolVersion = 1;
		cacheable = false;
		failover = false;
		highPriority = true;
	}

	@Override
	protected String buildUrl() {
		return ApiUrlSigner.getInstance().processUrl(url);
	}

	@Override
	protected String[] buildParams() {
		// Keys are the lowercase field names in declaration order. For example, type 3 and
		// referPage "home" give ["type", "3", "referpage", "home"]. Each null field is skipped.
		List<String> _params = new ArrayList<String>();
		if (content != null) {
			_params.add("content");
			_params.add(content);
		}
		if (type != null) {
			_params.add("type");
			_params.add(type.toString());
		}
		if (referPage != null) {
			_params.add("referpage");
			_params.add(referPage);
		}
		if (page != null) {
			_params.add("page");
			_params.add(page);
		}
		if (cx != null) {
			_params.add("cx");
			_params.add(cx);
		}
		// clientTime is a string and is sent exactly as the caller set it; nothing here formats
		// it.
		if (clientTime != null) {
			_params.add("clienttime");
			_params.add(clientTime);
		}
		// city is an Integer and is sent as its decimal text, whereas dpid and token are already
		// strings.
		if (city != null) {
			_params.add("city");
			_params.add(city.toString());
		}
		if (dpid != null) {
			_params.add("dpid");
			_params.add(dpid);
		}
		if (token != null) {
			_params.add("token");
			_params.add(token);
		}
		if (source != null) {
			_params.add("source");
			_params.add(source);
		}
		if (platform != null) {
			_params.add("platform");
			_params.add(platform);
		}

		return _params.toArray(new String[_params.size()]);
	}
}
