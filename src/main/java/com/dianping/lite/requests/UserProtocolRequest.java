/*
 * Describes a POST, neither cacheable nor high priority, that sends a token and a guide-page flag
 * and decodes the reply as PopConfig.
 */
package com.dianping.lite.requests;

import com.dianping.ApiUrlSigner;
import com.dianping.apimodel.BasePostRequestBin;
import com.dianping.lite.account.nativelogin.model.PopConfig;

import java.util.ArrayList;
import java.util.List;

public final class UserProtocolRequest extends BasePostRequestBin {
	private final String url = "https://accountapi.listings.example/mlogin/getuserprotocol.api";
	private final Integer cacheMode = 0;
	private final Integer priority = 0;
	// request parameters
	public String token;
	public Boolean isGuidePage;

	public UserProtocolRequest() {
		super();
		protocolVersion = 1;
		cacheable = false;
		failover = false;
		highPriority = false;
	}

	@Override
	protected String buildUrl() {
		decoder = PopConfig.DECODER;

		return ApiUrlSigner.getInstance().processUrl(url);
	}

	@Override
	protected String[] buildParams() {
		// isGuidePage is sent as "true" or "false", and leaving it null omits the key, which
		// differs from sending false. Token "t" with isGuidePage true gives ["token", "t",
		// "isguidepage", "true"].
		List<String> _params = new ArrayList<String>();
		if (token != null) {
			_params.add("token");
			_params.add(token);
		}
		if (isGuidePage != null) {
			_params.add("isguidepage");
			_params.add(isGuidePage.toString());
		}

		return _params.toArray(new String[_params.size()]);
	}
}
