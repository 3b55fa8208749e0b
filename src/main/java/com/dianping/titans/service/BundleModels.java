package com.dianping.titans.service;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class BundleModels {

  /**
   * Response of the offline bundle list request; status 1 is success.
   */
  static class BundleIndex {

    @Expose int status;
    @Expose List<BundleInfo> result;

    @Override public String toString() {
      return JsonUtils.toJson(this);
    }
    @Expose int version;
  }

  /**
   * Information on a single offline bundle, stored per scope: url is its scope, file its group, mime
   * the archive's address, etag the archive's name, and it is fresh for maxAge ms from timestamp.
   */
  static class BundleInfo {

    @Expose String scope;
    @Expose String key;
    @Expose String url;
    @Expose String file;
    @Expose BundleMeta entry;
    @Expose String hash;
    @Expose int version;
    @Expose long timestamp;
    @Expose String mime;
    @Expose String etag;
    @Expose long maxAge;

    boolean isAvailable() {
      return !TextUtils.isEmpty(mime);
    }

    long getUpdateTime() {
      return timestamp;
    }

    long getMaxAge() {
      return maxAge;
    }

    @Override public String toString() {
      return JsonUtils.toJson(this);
    }
  }

  /**
   * File entry of a bundle.
   */
  static class BundleMeta {

    @Expose String name;
    @Expose String path;
    @Expose long size;

    @Override public String toString() {
      return JsonUtils.toJson(this);
    }
  }

  /**
   * One entry of the unpacked bundle's bundle.json.
   */
  static class BundleEntry {

    @Expose String scope;
    @Expose String key;
    @Expose boolean noQuery;
    @Expose String group;
    @Expose long stamp;
    @Expose final Map<String, String> headers = new HashMap<>();

    /**
     * The headers set the hash through CacheEntry.updateHash.
     */
    CacheEntry toCacheEntry() {
      return new CacheEntry.Builder()
          .key(key, noQuery)
          .scope(scope)
          .group(group)
          .headers(headers)
          .stamp(stamp)
          .build();
    }

    @Override public String toString() {
      return JsonUtils.toJson(this);
    }

    /**
     * No urlRegular is set, so the resulting rule matches only by the file path taken from key.
     */
    ServiceConfig toServiceConfig() {
      return new ServiceConfig.Builder()
          .file(com.sankuai.meituan.android.knb.util.UrlUtils.getFilePath(key))
          .noQuery(noQuery)
          .headers(headers)
          .build();
    }
  }
}
