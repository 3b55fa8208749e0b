/*
 * Builds a GET that sends clipboard text and decodes a ClipboardConfig reply; cacheable and
 * highPriority are both false.
 */
package com.dianping.lite.requests;

import android.net.Uri;
import android.net.Uri.Builder;

import com.dianping.apimodel.BaseGetRequestBin;
import com.dianping.lite.data.ClipboardConfig;

public final class ClipboardRequest extends BaseGetRequestBin {
	private final String url = "https://mapi.listings.example/mapi/index/clipboard.bin";
	private final Integer cacheMode = 0;
	private final Integer priority = 0;
	// request parameters
	public String clipboardText;

	public ClipboardRequest() {
		super();
		protocolVersion = 1;
		cacheable = false;
		failover = false;
		highPriority = false;
	}

	@Override
	protected String buildUrl() {
		decoder = ClipboardConfig.DECODER;

		// Unlike the other requests here, the URL is parsed directly, without processUrl.
		// appendQueryParameter percent-encodes the text, so spaces and symbols in clipboardText
		// stay intact in the query.
		Builder urlBuilder = Uri.parse(url).buildUpon();
		if (clipboardText != null) {
			urlBuilder.appendQueryParameter("clipboardText", clipboardText);
		}

		return urlBuilder.toString();
	}
}
