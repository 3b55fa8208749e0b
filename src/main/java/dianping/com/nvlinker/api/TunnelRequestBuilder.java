/*
 * Fluent builder contract: each setter returns the builder for chaining, and build() turns the
 * given url, timeout, headers, method and body stream into a TunnelRequest.
 */
package dianping.com.nvlinker.api;

import java.io.InputStream;
import java.util.HashMap;

public interface TunnelRequestBuilder {
    TunnelRequestBuilder url(String url);

    TunnelRequestBuilder timeout(int timeout);

    TunnelRequestBuilder headers(HashMap<String, String> headers);

    TunnelRequestBuilder method(String method);

    TunnelRequestBuilder input(InputStream postData);

    TunnelRequest build();
}
