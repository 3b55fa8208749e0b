/*
 * InputStream that delays building its real stream until the first read, then forwards every call
 * to it.
 */
package com.dianping.nvnetwork.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lazy stream for reducing time costs by IO.
 */
public abstract class LazyInputStream extends InputStream {

  private InputStream stream;
  private IOException error;

  /**
   * Opens the stream once and caches it; an opening failure is also cached, so every later call
   * rethrows the same IOException without retrying.
   */
  private synchronized InputStream getStream() throws IOException {
    if (error != null) {
      throw error;
    }
    if (stream == null) {
      try {
        stream = openStream();
      } catch (IOException e) {
        error = e;
        throw error;
      }
    }
    return stream;
  }

  @Override
  public int available() throws IOException {
    return getStream().available();
  }

  @Override
  public void close() throws IOException {
    // A stream that was never opened is not opened just to be closed.
    if (stream == null)
      return;
    getStream().close();
  }

  @Override
  public synchronized void reset() {
    // Drops the opened stream without closing it, so the next read calls openStream again and
    // restarts from the beginning; mark positions are ignored.
    stream = null;
  }

  @Override
  public void mark(int readlimit) {
  }

  @Override
  public boolean markSupported() {
    return true;
  }

  @Override
  public int read() throws IOException {
    return getStream().read();
  }

  @Override
  public int read(byte[] buffer, int offset, int length) throws IOException {
    return getStream().read(buffer, offset, length);
  }

  @Override
  public int read(byte[] buffer) throws IOException {
    return getStream().read(buffer);
  }

  @Override
  public long skip(long byteCount) throws IOException {
    return getStream().skip(byteCount);
  }

  protected abstract InputStream openStream() throws IOException;
}
