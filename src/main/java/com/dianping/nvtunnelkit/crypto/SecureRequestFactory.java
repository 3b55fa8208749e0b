/*
 * Builds the key distribution request packet, flagged DISTRIBUTION_REQUEST, whose secure payload
 * is a compact JSON object built from the app parameters.
 */
package com.dianping.nvtunnelkit.crypto;

import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel.protocol.SecureProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class SecureRequestFactory {
  // 构造密钥分发请求
  public static SecureProtocolData buildDistributionRequest(RequestParams params)
      throws JSONException {
    SecureProtocolData data = new SecureProtocolData();

    data.flag = SecureProtocol.DataPacketType.DISTRIBUTION_REQUEST.getType();

    JSONObject keyJSON = new JSONObject();
    // A null params still yields a packet with the flag set but no securePayload.
    if (params == null) {
      return data;
    }
    // Keys are single letters: i holds the id, v the version and u the uid, and p is always 1.
    keyJSON.put("i", params.id);
    keyJSON.put("v", params.version);
    keyJSON.put("p", 1);
    keyJSON.put("u", params.uid);

    data.securePayload = keyJSON.toString();

    return data;
  }
}
