/*
 * Contract for turning bytes from a SocketReader into Packets appended to the caller's list.
 */
package com.dianping.nvtunnelkit.codec;

import com.dianping.nvtunnelkit.connection.Packet;
import com.dianping.nvtunnelkit.exception.DataParseException;

import java.io.IOException;
import java.util.List;

public interface PackageDecoder {
    void decode(SocketReader socketReader, List<Packet> outPackets) throws DataParseException, IOException;
}
