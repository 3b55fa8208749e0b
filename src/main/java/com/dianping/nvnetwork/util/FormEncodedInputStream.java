/*
 * Builds an application/x-www-form-urlencoded body from a key/value map and serves it lazily as a
 * stream, encoding the text only when it is first read.
 */
package com.dianping.nvnetwork.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Map;

/**
 * Common form encoded type. It will auto encode the values in body.
 */
public class FormEncodedInputStream extends LazyInputStream {

  private HashMap<String, String> params;
  private String charset;

  public FormEncodedInputStream(HashMap<String, String> params, String charset) {
    this.params = params;
    this.charset = charset;
  }

  public FormEncodedInputStream(HashMap<String, String> params) {
    this(params, "ISO-8859-1");
  }

  /**
   * An odd trailing element is ignored.
   *
   * @param kv kv pairs
   */
  public FormEncodedInputStream(String... kv) {
    int len = kv.length / 2;
    HashMap<String, String> tempParams = new HashMap<String, String>(len);
    for (int i = 0; i < len; i++) {
      tempParams.put(kv[2 * i], kv[2 * i + 1]);
    }
    this.params = tempParams;
    this.charset = "ISO-8859-1";
  }

  /**
   * Keys are appended as given and only values are URL-encoded; a null value yields "key=". Pair
   * order follows HashMap iteration. Example: {"a":"x y"} gives "a=x+y".
   */
  private String getStream() throws UnsupportedEncodingException {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, String> e : params.entrySet()) {
      if (sb.length() > 0)
        sb.append('&');
      sb.append(e.getKey());
      sb.append('=');
      if (e.getValue() != null)
        sb.append(URLEncoder.encode(e.getValue(), charset));
    }
    return sb.toString();
  }

  @Override
  protected InputStream openStream() throws IOException {
    try {
      byte[] stream = getStream().getBytes(charset);
      return new ByteArrayInputStream(stream);
    } catch (UnsupportedCharsetException e) {
      // UnsupportedCharsetException is unchecked, so it is rethrown as an IOException to match the
      // stream contract.
      throw new IOException(e.getMessage());
    }
  }

  @Override
  public String toString() {
    try {
      return getStream();
    } catch (Exception e) {
      // Returns "" when encoding fails, so logging a body never throws.
      return "";
    }
  }
}
