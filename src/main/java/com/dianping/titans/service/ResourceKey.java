/*
 * Identifies a requested resource by scope and key, is built through Builder, and carries request
 * state and a ResultCallback. equals and hashCode use only scope and key, so keys that differ only
 * in other fields are treated as equal in sets and maps.
 */
package com.dianping.titans.service;

import android.text.TextUtils;

public final class ResourceKey {

  boolean persistent;
  long stamp;
  String name;
  boolean cached;

  ResultCallback entry;

  String scope;
  String key;
  String group;
  boolean registerService;
  boolean patch;
  long metricValue;

  private ResourceKey() {
  }

  public String getScope() {
    return scope;
  }

  public String getKey() {
    return key;
  }

  @Override public boolean equals(Object o) {
    if (!(o instanceof ResourceKey)) {
      return false;
    }

    ResourceKey that = (ResourceKey) o;

    return TextUtils.equals(this.scope, that.scope) && TextUtils.equals(this.key, that.key);
  }

  /**
   * Null or empty parts add nothing: scope "a" with a null key hashes to "a".hashCode(), and a
   * null scope with key "k" hashes to "k".hashCode().
   */
  @Override public int hashCode() {
    int hash = 0;

    if (!TextUtils.isEmpty(this.scope)) {
      hash = hash + this.scope.hashCode();
    }

    if (!TextUtils.isEmpty(this.key)) {
      hash = 31 * hash + key.hashCode();
    }

    return hash;
  }

  public static class Builder {

    private ResourceKey rk;

    public Builder() {
      this.rk = new ResourceKey();
    }

    public Builder scope(String scope) {
      rk.scope = scope;
      return this;
    }

    public Builder key(String key) {
      rk.key = key;
      return this;
    }

    public Builder entry(ResultCallback entry) {
      rk.entry = entry;
      return this;
    }

    public Builder cached(boolean cached){
      rk.cached = cached;
      return this;
    }
    public ResourceKey build() {
      return rk;
    }
  }

  public interface ResultCallback {
    void onResult(ResourceKey key, Throwable e);
  }
}
