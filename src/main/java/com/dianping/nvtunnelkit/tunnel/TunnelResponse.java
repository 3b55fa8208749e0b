/*
 * Decoded tunnel result, matched to its request by id; isAck marks replies that are only ACKs.
 */
package com.dianping.nvtunnelkit.tunnel;

import org.json.JSONObject;

public class TunnelResponse {
  public String id;
  public int code;
  public boolean isAck;

  public JSONObject json;

  public byte[] rsp;
  public String secureLoad;
}
