/*
 * Byte source that fills a given ByteBuffer and returns the number of bytes read.
 */
package com.dianping.nvtunnelkit.codec;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface SocketReader {
    int read(ByteBuffer buffer) throws IOException;
}
