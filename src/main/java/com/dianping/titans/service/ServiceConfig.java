/*
 * Rule that decides whether a URL is served from the offline cache. match strips the query when
 * noQuery is set, tests for an exact file path (ignoring case), then looks for the url regex
 * anywhere in the URL. isValid compares the rule's hash with a CacheEntry's hash. Gson fills the
 * rule from JSON through @SerializedName and @Expose, and Builder sets file, noQuery and headers
 * for bundle entries.
 */
package com.dianping.titans.service;

import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sankuai.meituan.android.knb.KnbRuntime;
import com.sankuai.meituan.android.knb.util.UrlUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

@Keep
public final class ServiceConfig {

  @SerializedName("mime") @Expose String mime;
  @SerializedName("hash") @Expose String hash;
  @SerializedName("url") @Expose String urlRegular;
  @SerializedName("file") @Expose String file;
  @SerializedName("noQuery") @Expose boolean noQuery;
  @SerializedName("headers") @Expose Map<String, String> headers = new HashMap<>();

  @Expose String scope;

  private Pattern mPattern;

  ServiceConfig() {
  }

  public String getUrlRegular() {
    return urlRegular;
  }

  public String getMime() {
    return mime;
  }

  public Map<String, String> getHeaders() {
    return headers;
  }

  public boolean isNoQuery() {
    return noQuery;
  }

  private Pattern getPattern() {
    if (mPattern == null && !TextUtils.isEmpty(urlRegular)) {
      mPattern = Pattern.compile(urlRegular);
    }

    return mPattern;
  }

  /**
   * With no hash every cached entry is accepted; otherwise the hashes are compared ignoring case,
   * so rule "AB12" accepts entry hash "ab12".
   */
  boolean isValid(CacheEntry entry) {
    if (!TextUtils.isEmpty(hash)) {
      if (OfflineServiceManager.debugEnabled) {
        Log.d("knb_sw",
            "cache valid: hash check " + hash.equalsIgnoreCase(entry.hash) + "\n" + "info: " + entry.toString() + "\n" + "rule: " + toString());
      }

      return hash.equalsIgnoreCase(entry.hash);
    } else {
      return true;
    }
  }

  boolean match(String url) {
    try {
      if (noQuery) {
        url = UrlUtils.removeQuery(url);
      }
      if (!TextUtils.isEmpty(file)) {
        String newUrl = UrlUtils.getFilePath(url);
        if (file.equalsIgnoreCase(newUrl)) {
          return true;
        }
      }
      Pattern pattern = getPattern();
      if (pattern != null) {
        return pattern.matcher(url).find();
      } else {
        return false;
      }
    } catch (Throwable e) {
      if (KnbRuntime.isDebug()) {
        Log.e("knb_sw", null, e);
      }
    }
    return false;
  }

  @Override public String toString() {
    return JsonUtils.toJson(this);
  }

  public static final class Builder {
    private final ServiceConfig config;

    public Builder() {
      this.config = new ServiceConfig();
    }

    public Builder headers(Map<String, String> headers) {
      if (headers != null) {
        config.headers.putAll(headers);
      }
      return this;
    }

    public Builder noQuery(boolean noQuery) {
      config.noQuery = noQuery;
      return this;
    }

    public Builder file(String file) {
      config.file = file;
      return this;
    }

    public ServiceConfig build() {
      return config;
    }
  }
}
