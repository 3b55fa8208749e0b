/*
 * Holder for a served resource (stream, headers, mime, encoding, status and length) that package
 * code fills and getters expose. reason and etag have no getters.
 */
package com.dianping.titans.service;

import java.io.InputStream;
import java.util.Map;

public class ResourceResponse {

  InputStream stream;
  Map<String, String> headers;
  String mime;
  String etag;
  String reason;
  String encoding;
  String url;

  int statusCode;
  long length;

  public String getUrl() {
    return url;
  }

  public String getMime() {
    return mime;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public String getEncoding() {
    return encoding;
  }

  public Map<String, String> getHeaders() {
    return headers;
  }

  public InputStream getStream() {
    return stream;
  }

  public long getLength() {
    return length;
  }
}
