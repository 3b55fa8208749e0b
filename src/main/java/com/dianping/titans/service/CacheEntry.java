/*
 * Cache record for one resource that Gson serializes using only its exposed fields. It is built
 * through Builder, whose headers() merges the response headers and derives the hash that
 * ServiceConfig.isValid later compares, and whose key() stores a digest built by
 * FileHelper.buildCacheKey.
 */
package com.dianping.titans.service;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

final class CacheEntry {

  @SerializedName("key") @Expose String key = "";
  @SerializedName("scope") @Expose String scope = "";
  @SerializedName("group") @Expose String group = "";
  @SerializedName("hash") @Expose String hash = "";
  @SerializedName("stamp") @Expose long stamp;
  @SerializedName("headers") @Expose final Map<String, String> headers = new HashMap<>();
  @SerializedName("hitCount") @Expose int hitCount = 0;

  CacheEntry() {
  }

  /**
   * Merges the given headers into the stored map, then scans every stored header
   * case-insensitively. The hash takes x-titansx-hash first, else etag, else last-modified, and
   * keeps its previous value when all are empty. For example, headers {ETag: "a1", Last-Modified:
   * "x"} give hash "a1".
   */
  private void updateHash(Map<String, String> headers) {
    if (headers != null) {
      this.headers.putAll(headers);
    }

    // update hash
    String dpHash = null;
    String etag = null;
    String lastModified = null;

    for (Map.Entry<String, String> entry : this.headers.entrySet()) {
      String key = entry.getKey();

      if ("x-titansx-hash".equalsIgnoreCase(key)) {
        dpHash = entry.getValue();
      } else if ("etag".equalsIgnoreCase(key)) { // http etag
        etag = entry.getValue();
      } else if ("last-modified".equalsIgnoreCase(key)) { // http last-modify
        lastModified = entry.getValue();
      }
    }

    if (!TextUtils.isEmpty(dpHash)) {
      hash = dpHash;
    } else if (!TextUtils.isEmpty(etag)) {
      hash = etag;
    } else if (!TextUtils.isEmpty(lastModified)) {
      hash = lastModified;
    }
  }

  @Override public String toString() {
    return JsonUtils.toJson(this);
  }

  public static final class Builder {
    private final CacheEntry entry;

    public Builder() {
      this.entry = new CacheEntry();
    }

    public Builder stamp(long stamp) {
      entry.stamp = stamp;
      return this;
    }

    public Builder headers(Map<String, String> headers) {
      entry.updateHash(headers);
      return this;
    }

    public Builder scope(String scope) {
      entry.scope = scope;
      return this;
    }

    public Builder group(String group) {
      entry.group = group;
      return this;
    }

    /**
     * Stores the digest rather than the raw URL, so lookups must build their key the same way and
     * with the same noQuery flag.
     */
    public Builder key(String key, boolean noQuery) {
      entry.key = FileHelper.buildCacheKey(key, noQuery);
      return this;
    }

    public CacheEntry build() {
      return entry;
    }
  }
}
