/*
 * A received packet: the fields from the 8 header bytes, a body buffer and the connection it
 * arrived on. The setters are package-private, so only code in this package, such as
 * PacketDecoder, fills it.
 */
package com.dianping.nvtunnelkit.tunnel;

import com.dianping.nvtunnelkit.connection.Packet;

import java.nio.ByteBuffer;

public class TunnelPacket extends Packet {
  private static final int MAX_BUFFER_LENGTH = 5 * 1024 * 1024;

  private final PacketHeader header = new PacketHeader();

  private TunnelConnection tunnel;

  void setVersion(byte version) {
    this.header.version = version;
  }

  public byte getVersion() {
    return this.header.version;
  }

  void setDeviceType(byte deviceType) {
    this.header.deviceType = deviceType;
  }

  public byte getDeviceType() {
    return this.header.deviceType;
  }

  void setFlag(byte flag) {
    this.header.flag = flag;
  }

  public byte getFlag() {
    return this.header.flag;
  }

  void setSecure(byte secure) {
    this.header.secure = secure;
  }

  /**
   * Returns the raw byte, which ResponseDecoder treats as secure only when it equals 1.
   */
  public byte isSecure() {
    return this.header.secure;
  }

  void setContentLength(int contentLength) {
    this.header.contentLength = contentLength;
    // A buffer is allocated only for lengths from 1 byte to 5 MB; zero, negative or larger lengths
    // leave the buffer as Packet provides it.
    if (contentLength > 0 && contentLength <= MAX_BUFFER_LENGTH) {
      setBuffer(ByteBuffer.allocate(contentLength));
    }
  }

  public int getContentLength() {
    return this.header.contentLength;
  }

  void setTunnel(TunnelConnection tunnel) {
    this.tunnel = tunnel;
  }

  public TunnelConnection getTunnel() {
    return tunnel;
  }

  private static class PacketHeader {
    private byte version;
    private byte deviceType;
    private byte flag;
    private byte secure;
    private int contentLength;
  }
}
