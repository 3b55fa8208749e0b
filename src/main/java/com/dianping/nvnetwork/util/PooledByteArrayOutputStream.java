/*
 * ByteArrayOutputStream whose backing arrays are borrowed from a ByteArrayPool and given back when
 * replaced or closed.
 */
package com.dianping.nvnetwork.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PooledByteArrayOutputStream extends ByteArrayOutputStream {
  private final ByteArrayPool pool;

  public PooledByteArrayOutputStream(ByteArrayPool pool, int size) {
    this.pool = pool;
    // At least 256 bytes are requested; the pool may hand back a larger array.
    this.buf = pool.getBuffer(Math.max(size, 256));
  }

  @Override
  public void close() throws IOException {
    pool.putBuffer(buf);
    buf = null;
    super.close();
  }

  @Override
  public void finalize() {
    // After close, buf is null, and putBuffer ignores null.
    pool.putBuffer(buf);
  }

  //拷贝原数组，但扩展一倍
  private void ensureCapacity(int minCapacity) {
    // Growing here, before super.write, means the superclass never has to grow its own buffer.
    // Example: count 250 in a 256-byte buffer, writing 10 requests (250+10)*2 = 520 bytes and
    // returns the old array to the pool.
    if (count + minCapacity <= buf.length) {
      return;
    }

    // double the size of the internal buffer
    byte[] newbuf = pool.getBuffer((count + minCapacity) * 2);

    System.arraycopy(buf, 0, newbuf, 0, count);
    pool.putBuffer(buf);
    buf = newbuf;
  }

  @Override
  public synchronized void write(byte[] buffer, int offset, int len) {
    ensureCapacity(len);
    super.write(buffer, offset, len);
  }

  @Override
  public synchronized void write(int oneByte) {
    ensureCapacity(1);
    super.write(oneByte);
  }
}
