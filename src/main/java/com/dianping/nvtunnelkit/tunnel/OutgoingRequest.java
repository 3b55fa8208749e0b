/*
 * Mutable description of one request. isHttp selects a JSON header payload built from method,
 * headers, url, id and timeout; otherwise type becomes the packet flag.
 */
package com.dianping.nvtunnelkit.tunnel;

import org.json.JSONObject;

public class OutgoingRequest {
  public int type;

  public String url;
  public String id;
  public JSONObject headers;

  public String method;

  public byte[] source;
  public int zip;

  public boolean isHttp;
  public boolean isSecure;

  public long timeout;

  public long sendTime = 0;

  public boolean flagK;
}
