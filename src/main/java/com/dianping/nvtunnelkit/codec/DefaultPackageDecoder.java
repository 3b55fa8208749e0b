/*
 * Reads whatever bytes a SocketReader currently has and hands them on as a single Packet. The
 * first read uses the small buffer. Each later read uses the large one, and every read's bytes are
 * appended to one growing array. A negative read count throws DataParseException. If no bytes
 * arrive, a warning is logged and no packet is added. Both buffers are allocated once and reused
 * by every decode call.
 */
package com.dianping.nvtunnelkit.codec;

import com.dianping.nvtunnelkit.connection.Packet;
import com.dianping.nvtunnelkit.exception.DataParseException;
import com.dianping.nvtunnelkit.log.Logger;
import com.dianping.nvtunnelkit.log.TunnelTags;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

public class DefaultPackageDecoder implements PackageDecoder {

    private final static String TAG = TunnelTags.tagOf("DefaultRPackageDecode");
    private final ByteBuffer smallBuffer;
    private final ByteBuffer largeBuffer;

    public DefaultPackageDecoder() {
        // Defaults to a 16-byte first read and 512-byte follow-up reads.
        this(16, 512);
    }

    public DefaultPackageDecoder(int inSmallSize, int inLargeSize) {
        smallBuffer = ByteBuffer.allocate(inSmallSize);
        largeBuffer = ByteBuffer.allocate(inLargeSize);
    }

    @Override
    public void decode(SocketReader socketReader, List<Packet> outPackets) throws DataParseException, IOException {
        int count = -1;
        byte[] result = null;
        long currTime = System.currentTimeMillis();
        boolean isSmallRead = true;
        // the first read uses the small buffer; while reads fill the buffer
        // completely, more data is pending and is read with the large one
        while (true) {
            ByteBuffer buf = isSmallRead ? smallBuffer : largeBuffer;
            buf.clear();
            // A negative count is treated as a socket error, while 0 means no bytes came in on
            // this pass.
            count = socketReader.read(buf);
            if (count >= 0) {
                if (count > 0) {
                    if (result == null) {
                        result = new byte[count];
                    } else {
                        // The array is reallocated for each further read. Example: reads of 16 and
                        // then 300 bytes give arrays of 16 and then 316, with the new bytes copied
                        // in at offset 316 - 300 = 16.
                        byte[] temp = new byte[result.length + count];
                        System.arraycopy(result, 0, temp, 0, result.length);
                        result = temp;
                    }

                    // clear() reset the position to 0, so the bytes just read start at index 0 of
                    // the backing array.
                    System.arraycopy(buf.array(), 0, result, (result.length - count), count);
                }

                // A short or empty read ends the loop. Example: a 16-byte read fills the small
                // buffer, then a 200-byte read into the 512-byte buffer stops. If the data ends
                // exactly at a buffer's capacity, one more read is made, and it breaks when it
                // returns 0.
                if (count < buf.capacity()) {
                    break;
                }
            }else{
                String errMsg = String.format("parse data -> socket err return %s and close.", count);
                throw new DataParseException(errMsg);
            }
            isSmallRead = false;
        }

        if (result == null) {
            Logger.warn(TAG, "parse data -> data is null.");
            return;
        }

        Packet packet = new Packet();
        packet.setData(ByteBuffer.wrap(result));
        long costTime = (System.currentTimeMillis() - currTime);
        // The last argument is true only when the whole read loop took more than 10 ms.
        Logger.log(TAG, String.format("parse data -> socket time: %s ms.", costTime), costTime > 10);
        outPackets.add(packet);
    }
}
