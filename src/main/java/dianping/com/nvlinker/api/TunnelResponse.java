/*
 * Read-only view of a tunnel call's result: status code, headers, success flag and body bytes.
 */
package dianping.com.nvlinker.api;

import java.util.HashMap;

public interface TunnelResponse {

    int getStatusCode();

    HashMap<String, String> getHeaders();

    boolean isSuccess();

    byte[] getBody();
}
