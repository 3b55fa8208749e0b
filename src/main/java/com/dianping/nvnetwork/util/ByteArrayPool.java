package com.dianping.nvnetwork.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Pooled buffers are kept in two lists: by insertion time for eviction and by ascending length for
 * lookup. currentSize is the sum of the pooled lengths.
 */
public class ByteArrayPool {
  private List<byte[]> buffersByTime = new LinkedList<byte[]>();
  protected static final Comparator<byte[]> SIZE_COMPARATOR = new Comparator<byte[]>() {
    @Override
    public int compare(byte[] lhs, byte[] rhs) {
      return lhs.length - rhs.length;
    }
  };

  /**
   * 缓存池容量(字节数)  The total size of the memory buffers represented by the pool.
   */
  private final int sizeLimit;
  private List<byte[]> buffersBySize = new ArrayList<byte[]>(64);
  private int currentSize = 0;

  public ByteArrayPool(int sizeLimit) {
    this.sizeLimit = sizeLimit;
  }

  /**
   * Get buffer from pool. Allocates a new buffer if no pooled one is large enough.
   */
  public synchronized byte[] getBuffer(int len) {
    // The list is sorted by length, so the first match is the smallest buffer that fits. The array
    // returned may be longer than len.
    for (int i = 0; i < buffersBySize.size(); i++) {
      byte[] buf = buffersBySize.get(i);
      if (buf.length >= len) {
        currentSize -= buf.length;
        buffersBySize.remove(i);
        buffersByTime.remove(buf);
        return buf;
      }
    }
    return new byte[len];
  }

  /**
   * 把ByteArrary放入缓存中等待复用。
   *
   * @param buf Buffer to return to the pool
   */
  public synchronized void putBuffer(byte[] buf) {
    // A buffer larger than the whole limit is dropped rather than evicting everything else.
    if (buf == null || buf.length > sizeLimit) {
      return;
    }
    buffersByTime.add(buf);
    int pos = Collections.binarySearch(buffersBySize, buf, SIZE_COMPARATOR);
    int insertionPoint = pos < 0 ? -pos - 1 : pos;
    buffersBySize.add(insertionPoint, buf);
    currentSize += buf.length;
    trim();
  }

  /**
   * 把缓存中最旧的byte[]清理到只剩（小于）sizeLimit个字节
   */
  private synchronized void trim() {
    // The oldest buffers are evicted first until the total is at most sizeLimit.
    while (currentSize > sizeLimit) {
      byte[] buf = buffersByTime.remove(0);
      buffersBySize.remove(buf);
      currentSize -= buf.length;
    }
  }
}
