/*
 * Turns an OutgoingRequest into wire form by filling a SecureProtocolData and passing it to the
 * tunnel's ConnectionManager for encoding. setTunnel must therefore be called before
 * encodeRequest.
 */
package com.dianping.nvtunnelkit.tunnel;

import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel.protocol.SecureProtocol;
import com.dianping.nvtunnelkit.connection.Message2;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestEncoder {
  protected BaseTunnel tunnel;

  void setTunnel(BaseTunnel tunnel) {
    this.tunnel = tunnel;
  }

  ByteBuffer encodeRequest(OutgoingRequest request) throws JSONException {
    SecureProtocolData data = new SecureProtocolData();

    if (request.isHttp) {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("m", request.method);
      // A null headers value becomes an empty object, so the h key is always present; t is added
      // only for a positive timeout.
      jsonObject.put("h", request.headers == null ? new JSONObject() : request.headers);
      jsonObject.put("u", request.url);
      jsonObject.put("i", request.id);
      if (request.timeout > 0) {
        jsonObject.put("t", request.timeout);
      }
      data.securePayload = jsonObject.toString();
      data.flag = SecureProtocol.DataPacketType.HTTP_REQUEST.getType();
    } else {
      // Non-HTTP requests carry no JSON payload, and their type is used directly as the packet
      // flag.
      data.flag = request.type;
    }
    data.isSecure = request.isSecure;
    data.id = request.id;
    data.source = request.source;
    data.zip = request.zip;
    return tunnel.getHeartbeat().encode(data);
  }

  public Message2 buildFrame(OutgoingRequest request) throws JSONException {
    return Message2.wrap(encodeRequest(request));
  }
}
