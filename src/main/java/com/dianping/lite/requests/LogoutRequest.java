/*
 * Describes a POST that sends token and dpid in the form body and decodes a StatusResult. It is
 * the only POST request here marked cacheable, and it is not high priority.
 */
package com.dianping.lite.requests;

import com.dianping.ApiUrlSigner;
import com.dianping.apimodel.BasePostRequestBin;
import com.dianping.lite.account.nativelogin.model.StatusResult;

import java.util.ArrayList;
import java.util.List;

public final class LogoutRequest extends BasePostRequestBin {
	private final String url = "https://accountapi.listings.example/mlogin/logout.api";
	private final Integer cacheMode = 1;
	private final Integer priority = 0;
	// request parameters
	public String token;
	public String dpid;

	public LogoutRequest() {
		super();
		protocolVersion = 1;
		cacheable = true;
		failover = false;
		highPriority = false;
	}

	@Override
	protected String buildUrl() {
		decoder = StatusResult.DECODER;

		return ApiUrlSigner.getInstance().processUrl(url);
	}

	@Override
	protected String[] buildParams() {
		// Either value may be null and is then left out; with only token "t" set, the array is
		// ["token", "t"].
		List<String> _params = new ArrayList<String>();
		if (token != null) {
			_params.add("token");
			_params.add(token);
		}
		if (dpid != null) {
			_params.add("dpid");
			_params.add(dpid);
		}

		return _params.toArray(new String[_params.size()]);
	}
}
