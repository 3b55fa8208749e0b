/*
 * Decodes one received TunnelPacket into a TunnelResponse, and init must run first. decode
 * rebuilds a SecureProtocolData from the header and body, and lets the ConnectionManager see it
 * and claim key packets. Unclaimed packets are dispatched by flag to the key error, ACK, HTTP
 * response or generic handler. Each handler stores its result through setResponse, and callers
 * read it afterwards with getResponse.
 */
package com.dianping.nvtunnelkit.tunnel;

import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel.protocol.SecureProtocol;
import com.dianping.nvnetwork.tunnel.tool.SecureTools;
import com.dianping.nvtunnelkit.exception.ConnectionException;
import com.dianping.nvtunnelkit.exception.DataParseException;
import com.dianping.nvtunnelkit.exception.WaitException;
import com.dianping.nvtunnelkit.log.Logger;
import com.dianping.nvtunnelkit.log.TunnelTags;
import com.dianping.nvtunnelkit.monitor.MetricsReporter;
import com.dianping.nvtunnelkit.util.ErrorClassifier;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseDecoder {
  private static final String TAG = TunnelTags.tagOf("TNResponseDecoder");
  protected TunnelHandle handler;
  protected ConnectionManager tunnelInfo;
  protected TunnelPacket packet;
  private TunnelResponse response;

  /**
   * Must precede decode, which reads handler, tunnelInfo and packet; handler.getState supplies the
   * ConnectionManager used for key handling.
   */
  void init(TunnelPacket packet, TunnelHandle handler) {
    this.handler = handler;
    this.tunnelInfo = this.handler.getState();
    this.packet = packet;
  }

  /**
   * decode.
   *
   * 处理并分发隧道消息包
   * @throws DataParseException
   * @throws InvalidKeyException
   * @throws NoSuchAlgorithmException
   * @throws InvalidKeySpecException
   * @throws BadPaddingException
   * @throws IllegalBlockSizeException
   * @throws NoSuchPaddingException
   * @throws JSONException
   * @throws WaitException
   *
   */
  public void decode() throws DataParseException, WaitException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
    long startTime = System.currentTimeMillis();
    try {
      SecureProtocolData data = new SecureProtocolData();
      // Header bytes are signed, so masking maps, for example, -1 to 255 before the flag
      // comparisons.
      data.version = packet.getVersion() & 0xff;
      data.deviceType = packet.getDeviceType() & 0xff;
      data.flag = packet.getFlag() & 0xff;
      data.isSecure = packet.isSecure() == 1;

      int len = packet.getContentLength();
      // The limit matches the one PacketDecoder skips past, and such packets have no body buffer,
      // so the size is reported to metrics and a WaitException carries the length.
      if (len > 5 * 1024 * 1024) {
        String connDesc = packet.getTunnel() != null ? packet.getTunnel().getDescription() : "";
        MetricsReporter.getInstance().pv4(
            0,
            "tunnel_receive_data_size_overflow",
            0,
            2,
            200,
            0,
            len,
            0,
            connDesc,
            connDesc
        );
        throw new WaitException("buffer > 5M", len);
      }
      if (len > 0) {
        ByteBuffer buffer = packet.getBuffer();
        // The body is a signed 2-byte payload length, then that many payload bytes decoded as JSON
        // with the platform default charset, then the rest as the data array.
        short payloadLen = buffer.getShort();
        if (payloadLen > 0) {
          byte[] payload = new byte[payloadLen];
          buffer.get(payload, 0, payload.length);
          data.noSecureLength = payloadLen;
          data.payload = new String(payload);

          try {
            JSONObject payloadJSON = new JSONObject(data.payload);
            // A z key sets the zip mode later passed to SecureTools.parseData; payload JSON that
            // fails to parse is logged and ignored.
            if (payloadJSON.has("z")) {
              data.zip = payloadJSON.getInt("z");
            }
          } catch(JSONException ex) {
            Logger.printThrowable(ex);
          }
        }
        // The 2 accounts for the length field, so a 100-byte body with a 30-byte payload leaves 68
        // array bytes.
        int arrayLen = len - payloadLen - 2;
        if (arrayLen > 0) {
          byte[] array = new byte[arrayLen];
          buffer.get(array, 0, array.length);
          data.array = array;
        }
      }
      Logger.verbose(TAG, String.format("handle data packet flag: %s.", data.flag));
      // The manager sees every decoded packet first; when handleKeyPacket claims one, no response
      // is set.
      this.tunnelInfo.onDataReceived(data);
      if (this.tunnelInfo.handleKeyPacket(data, this.packet.getTunnel())) {
        Logger.debug(TAG, "to handle key generate.");
        return;
      }

      // Flags 69 and 70 are compared as literal values, and any flag not matched here, including
      // unknown ones, goes to handleOther.
      if (data.flag == 69) {
        // 密钥产生错误码
        Logger.debug(TAG, "to handle key type 69.");
        handleType69(data);
      } else if (data.flag == 70) {
        // 收到ACK包
        handleAck(data);
      } else if (data.flag == SecureProtocol.DataPacketType.HTTP_RESPONSE.getType()) {
        // HTTP响应包
        handleHttpResponse(data);
      } else {
        // 其他数据包
        handleOther(data);
      }
    } catch (Throwable e) {
      // Every failure is logged and rethrown unchanged, so callers still get the original
      // exception.
      Logger.error(TAG, "parse data err.", e);
      throw e;
    } finally {
      long endTime = System.currentTimeMillis();
      // Timing is logged on every path, and flagged when decoding took over 500 ms.
      Logger.log(
          TAG,
          String.format("parse data time: %s ms.", (endTime - startTime)),
          (endTime - startTime) > 500
      );
    }
  }

  protected void handleHttpResponse(SecureProtocolData data) {
    TunnelResponse response = new TunnelResponse();
    try {
      // The array holds the response; its secureLoad is JSON headers with i, c and the optional h
      // and s keys.
      SecureTools.ParseData pd = SecureTools.parseData(data.zip, data.array);
      JSONObject headers = new JSONObject(pd.secureLoad);

      response = parseResponse(pd, true);

      setResponse(response);
      // A missing s is recorded as -1 before the manager checks the encryption flag.
      data.encryptFlag = headers.optInt("s", -1);

      this.tunnelInfo.checkEncryptFlag(data, this.packet.getTunnel());

    } catch (Throwable e) {
      Logger.error(TAG, "handler http data err.", e);
      // If parsing had already succeeded, the parsed response keeps its id and only its code
      // becomes -148; otherwise the fresh empty response is used.
      response.code = -148;
      setResponse(response);
    }
  }

  protected void setResponse(TunnelResponse response) {
    this.response = response;
  }

  public TunnelResponse getResponse() {
    return this.response;
  }

  private TunnelResponse parseResponse(SecureTools.ParseData pd, boolean http) throws JSONException {
    TunnelResponse response = new TunnelResponse();

    // A null parse result yields an empty response with a null id and code 0.
    if (pd == null) {
      return response;
    }

    response.rsp = pd.rsp;
    response.secureLoad = pd.secureLoad;
    // Only HTTP responses read the id and code, and both keys are required, so a missing one
    // throws JSONException; other responses carry just rsp and secureLoad.
    if (http) {
      JSONObject headers = new JSONObject(pd.secureLoad);
      response.id = headers.getString("i");
      response.code = headers.getInt("c");
      response.json = headers.optJSONObject("h");
    }

    return response;
  }

  /**
   * 密钥生成返回包
   */
  private void handleType69(SecureProtocolData sdata) {
    // A packet with an empty payload is dropped without setting any response.
    if (SecureTools.isEmpty(sdata.payload)) {
      Logger.debug(TAG, "type69 payload is empty.");
      return;
    }
    try {
      SecureTools.ParseData pd = SecureTools.parseData(sdata.zip, sdata.array);
      if (SecureTools.isEmpty(pd.secureLoad)) {
        Logger.debug(TAG, "type69 secureLoad is empty.");
        return;
      }

      JSONObject secureLoadObj = new JSONObject(pd.secureLoad);
      // The manager is told of the key error only when secureLoad carries s.
      if (secureLoadObj.has("s")) {
        sdata.encryptFlag = secureLoadObj.getInt("s");
        this.tunnelInfo.onKeyError(sdata, this.packet.getTunnel());
      }
      JSONObject payloadJSON = null;
      if (!SecureTools.isEmpty(sdata.payload)) {
        payloadJSON = new JSONObject(sdata.payload);
      }

      handleKeyError(secureLoadObj, payloadJSON);
    } catch (Exception e) {
      // Exceptions are logged and swallowed here, so no response is set.
      Logger.error(TAG, "type69 handler error.", e);
    }
  }

  protected void handleKeyError(JSONObject secureLoadObj, JSONObject payloadObj)
      throws JSONException {
    TunnelResponse response = new TunnelResponse();

    // The request id comes from the plaintext payload, not from secureLoad.
    if (payloadObj != null && payloadObj.has("i")) {
      response.id = payloadObj.getString("i");
    }

    // Known s values map to -140 through -143, an unrecognized s leaves the code at 0, and a
    // missing s gives -144.
    if (secureLoadObj.has("s")) {
      int flag = secureLoadObj.getInt("s");
      if (flag == SecureProtocol.DataPacketType.KEY_EXPIRED_RESPONSE.getType()) {
        response.code = -140;
      } else if (flag == SecureProtocol.DataPacketType.TID_NOEXIST_RESPONSE.getType()) {
        response.code = -141;
      } else if (flag == SecureProtocol.DataPacketType.KEY_NOEXIST_RESPONSE.getType()) {
        response.code = -142;
      } else if (flag == SecureProtocol.DataPacketType.KEY_TIMEOUT_RESPONSE.getType()) {
        response.code = -143;
      }
    } else {
      response.code = -144;
    }
    String connDesc = packet.getTunnel() != null ? packet.getTunnel().getDescription() : "";
    MetricsReporter.getInstance().pv4(
        0,
        "tunnel_type_key_error",
        1,
        2,
        response.code,
        0,
        0,
        0,
        connDesc,
        ""
    );
    setResponse(response);
  }

  protected void handleAck(SecureProtocolData sdata) {
    try {
      // The ACK body is the data array read as JSON: i holds the request id and s the status,
      // which defaults to 0.
      JSONObject ackObj = new JSONObject(new String(sdata.array));
      String uuid = ackObj.optString("i", null);
      int code = ackObj.optInt("s", 0);
      RequestSession session = this.handler.findSession(uuid);
      // The session is bound before the status is checked, so even a failed ACK binds it.
      if (session != null) {
        this.handler.bindSession(session);
      }

      // Status -1 counts as a connection failure: it is reported, then thrown so that it escapes
      // both the catch below and decode.
      if (code == -1) {
        String connDesc = packet.getTunnel() != null ? packet.getTunnel().getDescription() : "";
        MetricsReporter.getInstance().pv4(
            0,
            "tunnel_ack_serious_error",
            1,
            2,
            code,
            0,
            0,
            0,
            connDesc,
            ""
        );
        throw new ConnectionException("ack received -1.");
      }

      // When the handle is not connected, no response is produced.
      if (!this.handler.isConnected()) {
        return;
      }

      // A positive status yields an ACK response, and a status of 0 yields nothing.
      if (code > 0) {
        TunnelResponse response = new TunnelResponse();
        response.id = uuid;
        response.isAck = true;
        setResponse(response);
      }

      // Other negative statuses become code -162 when ErrorClassifier accepts the id, and the
      // metric reports the status minus 190, so -2 is reported as -192.
      if (code < 0) {
        // 通知解析失败至对应的request
        if (ErrorClassifier.isReportable(uuid)) {
          TunnelResponse response = new TunnelResponse();
          response.id = uuid;
          response.code = -162;
          setResponse(response);

          String connDesc = packet.getTunnel() != null ? packet.getTunnel().getDescription() : "";
          String url = session != null && session.request != null ? session.request.url : null;
          MetricsReporter.getInstance().pv4(
              0,
              "tunnel_response_parse_failed",
              1,
              2,
              code - 190,
              0,
              0,
              0,
              connDesc,
              url
          );
        }
      }
    } catch (Throwable e) {
      Logger.error(TAG, "handler ack data err.", e);
      // Only a ConnectionException propagates, rethrown as-is if it is a RuntimeException or else
      // wrapped in IllegalStateException; all other errors are only logged.
      if (e instanceof ConnectionException) {
        throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
      }
    }
  }

  /**
   * Generic packets get a response with only rsp and secureLoad, and its id stays null.
   */
  protected void handleOther(SecureProtocolData sdata) throws JSONException {
    Logger.debug(TAG, String.format("handle other data packet flag: %s.", sdata.flag));
    SecureTools.ParseData pd = SecureTools.parseData(sdata.zip, sdata.array);
    TunnelResponse response = parseResponse(pd, false);

    setResponse(response);
  }
}
