/*
 * Incrementally turns a byte stream into TunnelPacket objects, keeping its state in fields so that
 * a frame split across reads resumes on the next call. A frame is a marker byte, then an 8-byte
 * header, then a body, and zero bytes between frames are heartbeats. Each call emits at most one
 * packet.
 */
package com.dianping.nvtunnelkit.tunnel;

import com.dianping.nvtunnelkit.codec.PackageDecoder;
import com.dianping.nvtunnelkit.codec.SocketReader;
import com.dianping.nvtunnelkit.connection.Packet;
import com.dianping.nvtunnelkit.exception.DataParseException;
import com.dianping.nvtunnelkit.log.Logger;
import com.dianping.nvtunnelkit.log.TunnelTags;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

public class PacketDecoder implements PackageDecoder {
  private static final String TAG = TunnelTags.tagOf("TNPackageDecode");

  private static final int MAX_BUFFER_LENGTH = 5 * 1024 * 1024;

  private int skipRemaining;

  private final ByteBuffer skipBuffer = ByteBuffer.allocate(8192);

  private boolean headerRead;
  private boolean bodyRead;
  private long startTime;

  /**
   * Counts decode calls since the current frame's marker, for the completion log.
   */
  private int bufferCount;

  private ByteBuffer typeBuffer = ByteBuffer.allocate(1);

  private final ByteBuffer headerBuffer = ByteBuffer.allocate(8);

  private TunnelPacket packet;

  private TunnelConnection tunnel;

  public PacketDecoder(TunnelConnection conn) {
    this.tunnel = conn;
  }

  @Override
  public void decode(SocketReader reader, List<Packet> packets)
      throws DataParseException, IOException {
    // Marker bytes are read only between frames, never while a header or body is still pending.
    if (!headerRead && !bodyRead) {
      typeBuffer.clear();
      while (reader.read(typeBuffer) > 0) {
        typeBuffer.flip();
        int b = typeBuffer.get() & 0xff;
        // Byte 0 is reported as a heartbeat and the loop reads the next byte; 0xff starts a frame;
        // any other value throws DataParseException.
        if (b == 0) {
          tunnel.onHeartbeat();
          typeBuffer.clear();
        } else if (b == 0xff) {
          bufferCount = 0;
          headerRead = true;
          startTime = System.currentTimeMillis();
          headerBuffer.clear();
          break;
        } else {
          String info = String.format("parse data is not start 0 or 255! d: %s.", b);
          throw new DataParseException(info);
        }
      }
    }
    bufferCount++;
    boolean packageReady = false;
    if (headerRead) {
      // The header may span several calls and is parsed only once all 8 bytes have arrived:
      // version, device type, flag, secure, then a big-endian int length.
      reader.read(headerBuffer);
      if (!headerBuffer.hasRemaining()) {
        headerRead = false;
        packageReady = false;
        headerBuffer.flip();

        packet = new TunnelPacket();
        packet.setTunnel(tunnel);
        packet.setVersion(headerBuffer.get());
        packet.setDeviceType(headerBuffer.get());
        packet.setFlag(headerBuffer.get());
        packet.setSecure(headerBuffer.get());
        packet.setContentLength(headerBuffer.getInt());
        // A zero or negative length completes the packet at once, with no body.
        if (packet.getContentLength() <= 0) {
          packageReady = true;
          Logger.debug(TAG, "parse data -> content length < 0.");
        } else {
          // Bodies over 5 MB are read and discarded; for example, a length of 10,485,760 bytes is
          // skipped entirely, and the packet is still emitted without a buffer.
          skipRemaining = packet.getContentLength() > MAX_BUFFER_LENGTH
              ? packet.getContentLength() : 0;
          bodyRead = true;
        }
      } else {
        Logger.debug(TAG, "parse data -> wait header.");
      }
    }
    if (bodyRead && skipRemaining > 0) {
      int n;
      do {
        skipBuffer.clear();
        // The limit keeps the skip inside the frame: with 100 bytes left, only 100 are read, so
        // the next frame's marker stays unread.
        skipBuffer.limit(Math.min(skipRemaining, skipBuffer.capacity()));
        n = reader.read(skipBuffer);
        if (n > 0) {
          skipRemaining -= n;
        }
      } while (n > 0 && skipRemaining > 0);

      if (skipRemaining <= 0) {
        skipRemaining = 0;
        bodyRead = false;
        packageReady = true;
      } else {
        Logger.debug(TAG, "parse data -> wait content.");
      }
    } else if (bodyRead) {
      reader.read(packet.getBuffer());

      if (!packet.getBuffer().hasRemaining()) {
        packet.getBuffer().flip();
        bodyRead = false;
        packageReady = true;
      } else {
        Logger.debug(TAG, "parse data -> wait content.");
      }
    }
    if (packageReady) {
      long endTime = System.currentTimeMillis();
      packets.add(packet);
      Logger.log(
          TAG,
          String.format("parse data -> buffer count: %s, time: %s ms.", bufferCount, (endTime - startTime)),
          (endTime - startTime) > 10
      );
    }
  }
}
