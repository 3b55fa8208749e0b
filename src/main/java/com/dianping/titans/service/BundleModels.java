package com.dianping.titans.service;

import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class BundleModels {

  /**
   * Response of the offline bundle list request.
   */
  static class BundleIndex {

    @Expose List<BundleInfo> bundles;

    @Override public String toString() {
      return JsonUtils.toJson(this);
    }
    @Expose int version;
  }

  /**
   * Information on a single offline bundle, stored per scope.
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
