/*
 * Undoes gzip compression when the bytes start with the gzip header, and passes any other bytes
 * through unchanged.
 */
package com.dianping.dataservice.mapi.impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * API answers and the bundled data files come gzip-compressed or plain; decode gives the archive
 * inside.
 */
public class DataDecoder {
    public static byte[] decode(byte[] data) throws IOException {
        // Every gzip stream opens with 0x1f 0x8b; null, arrays shorter than two bytes and any
        // other start come back as the same array.
        if (data == null || data.length < 2 || (data[0] & 0xff) != 0x1f || (data[1] & 0xff) != 0x8b) {
            return data;
        }
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        } finally {
            // The stream is closed even when a read throws, and the IOException still reaches the
            // caller.
            in.close();
        }
        return out.toByteArray();
    }
}
