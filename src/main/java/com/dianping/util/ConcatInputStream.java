/*
 * Joins an array of streams end to end. Reads take from the stream at index until it reports its
 * end; index then moves on and never goes back. available counts only the streams from index on,
 * while close closes every stream, finished or not.
 */
package com.dianping.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the given streams one after another as one stream.
 */
public class ConcatInputStream extends InputStream {
    private final InputStream[] streams;
    /**
     * Position of the current stream; it equals streams.length once all are used up.
     */
    private int index;

    public ConcatInputStream(InputStream[] streams) {
        this.streams = streams;
    }

    @Override
    public int read() throws IOException {
        while (index < streams.length) {
            // At the end of one stream the loop advances and tries the next, so empty streams are
            // skipped.
            int b = streams[index].read();
            if (b >= 0) {
                return b;
            }
            index++;
        }
        return -1;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // Without this, a zero-length read that returns 0 would be taken as the end and would skip
        // the current stream.
        if (length == 0) {
            return 0;
        }
        while (index < streams.length) {
            int n = streams[index].read(buffer, offset, length);
            // A single call never spans two streams: with streams of 3 and 2 bytes and a 10-byte
            // buffer, the first call returns 3 and the second returns 2.
            if (n > 0) {
                return n;
            }
            index++;
        }
        return -1;
    }

    /**
     * The sum of what the streams not yet finished can give without blocking.
     */
    @Override
    public int available() throws IOException {
        int total = 0;
        for (int i = index; i < streams.length; i++) {
            total += streams[i].available();
        }
        return total;
    }

    @Override
    public void close() throws IOException {
        for (InputStream stream : streams) {
            stream.close();
        }
    }
}
